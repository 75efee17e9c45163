package com.ixletix.android.campus.domain.native_blt;

/**
 * Single-method listener for back presses on the fullscreen and normal discussion layouts.
 */
public interface NativeBltBackPressedListener {
    /**
     * Handle back button press action on fullscreen & normal discussion layouts
     *
     * @return true if current layout is fullscreen
     */
    public boolean onBackButtonPressed();
}
