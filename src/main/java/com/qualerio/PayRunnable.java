/*
 * Runnable that carries payment input. Both setters return a PayRunnable, so setPayInfo and
 * setPayData can be chained before run.
 */
package com.qualerio;

import java.util.Map;

public interface PayRunnable extends Runnable {

    public PayRunnable setPayInfo(String payInfo);
    public PayRunnable setPayData(Map<String, String> paydata);
}
