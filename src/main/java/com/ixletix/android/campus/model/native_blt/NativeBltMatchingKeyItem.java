/*
 * Plain JSON-mapped triple of answer, option and label for one matching pair, with unknown JSON
 * keys ignored.
 */
package com.ixletix.android.campus.model.native_blt;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeBltMatchingKeyItem {
    public String answer;
    public String option;
    public String label;

    public NativeBltMatchingKeyItem() {
    }

    public NativeBltMatchingKeyItem(String answer, String option, String label) {
        this.answer = answer;
        this.option = option;
        this.label = label;
    }
}
