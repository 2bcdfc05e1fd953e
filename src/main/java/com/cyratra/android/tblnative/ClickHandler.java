/*
 * Callback contract with one method, handleClick, that implementers supply to react to a click.
 */
package com.cyratra.android.tblnative;

public interface ClickHandler{
    
    void handleClick();
}
