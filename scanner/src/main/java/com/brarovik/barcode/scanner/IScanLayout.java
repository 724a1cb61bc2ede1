/*
 * Contract for scanner views that accept an animation and expose their IScanner controller.
 */
package com.brarovik.barcode.scanner;

import android.view.animation.Animation;

import com.brarovik.barcode.scanner.interfaces.IScanner;

public interface IScanLayout {
    public void setAnimation(Animation animation);

    public IScanner getScannerManager();
}
