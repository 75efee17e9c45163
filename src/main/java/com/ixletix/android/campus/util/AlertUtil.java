/*
 * Shows modal dialogs with an "Ok", "Ok"/"Cancel" or yes/no button set. Every variant builds the
 * dialog the same way: it cannot be canceled, it gets the given title and message, and it is
 * created and shown at once. Any exception while building or showing it is printed and swallowed,
 * so the caller gets no signal that nothing appeared. The two yes/no methods share one body, and
 * alertYesNo passes null labels so that the defaults are used.
 */
package com.ixletix.android.campus.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class AlertUtil{
    
    public static void alert(Context ctx, String message, String title){
        try{
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(ctx);
            // With cancelable off, the back key and taps outside the dialog do not close it, so it
            // can only be closed with a button; the empty listener means "Ok" only dismisses it.
            builder.setCancelable(false).setTitle(title).setMessage(message)
                    .setPositiveButton("Ok", ( dialog, id ) -> {
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    public static void alert(Context ctx, String message, String title, DialogInterface.OnClickListener
            positiveBtnClickLister){
        try{
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(false).setTitle(title).setMessage(message)
                    .setPositiveButton("Ok", positiveBtnClickLister);
            AlertDialog alert = builder.create();
            alert.show();
        } catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    /**
     * Adds a "Cancel" button tied to the second listener; because the dialog cannot be canceled,
     * these two buttons are the only ways to close it.
     */
    public static void alert(Context ctx, String message, String title, DialogInterface.OnClickListener
            positiveBtnClickLister, DialogInterface.OnClickListener negativeClickListener){
        try{
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(false).setTitle(title).setMessage(message)
                    .setPositiveButton("Ok", positiveBtnClickLister).setNegativeButton("Cancel",
                    negativeClickListener);
            AlertDialog alert = builder.create();
            alert.show();
        } catch(Exception e){
            e.printStackTrace();
        }
        
        
    }
    
    public static void alertYesNo(final Context ctx, String message, String title, DialogInterface
            .OnClickListener
    
            yesBtnClickListener, final DialogInterface.OnClickListener noBtnClickListener){
        // Null labels fall through to the "Yes" and "No" defaults in alertYesNoCustom.
        alertYesNoCustom(ctx, message, title, null, null, yesBtnClickListener, noBtnClickListener);
    }
    
    public static void alertYesNoCustom(final Context ctx, String message, String title, String yesMsg, String noMsg,
                                        DialogInterface.OnClickListener
            
                                                yesBtnClickListener,
                                        final DialogInterface.OnClickListener noBtnClickListener){
        try{
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(ctx);
            // TextUtils.isEmpty treats both null and "" as empty, so either one gets the default
            // label; e.g. yesMsg "Delete" with a null noMsg gives the buttons "Delete" and "No".
            builder.setCancelable(false).setTitle(title).setMessage(message)
                    .setPositiveButton(TextUtils.isEmpty(yesMsg) ? "Yes" : yesMsg, yesBtnClickListener)
                    .setNegativeButton(TextUtils.isEmpty(noMsg) ? "No" : noMsg, noBtnClickListener);
            AlertDialog alert = builder.create();
            alert.show();
        } catch(Exception e){
            e.printStackTrace();
        }
        
        
    }
}
