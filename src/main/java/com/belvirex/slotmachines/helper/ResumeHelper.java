package com.belvirex.slotmachines.helper;

import com.belvirex.slotmachines.ZeusSlots;

import java.util.ArrayList;

/**
 * Hands work meant for native code to the GL thread. Work posted while the game is paused (a
 * full-screen ad is up) is held, and onResume hands it on in the order it came.
 */
public class ResumeHelper {
    private static final Object lock = new Object();
    private static boolean paused = false;
    private static ArrayList<Runnable> held = new ArrayList<>();

    public static void post(Runnable work) {
        synchronized (lock) {
            if (paused) {
                held.add(work);
                return;
            }
        }
        ZeusSlots.getInstance().runOnGLThread(work);
    }

    public static void onPause() {
        synchronized (lock) {
            paused = true;
        }
    }

    public static void onResume() {
        ArrayList<Runnable> work;
        synchronized (lock) {
            paused = false;
            work = held;
            held = new ArrayList<>();
        }
        for (Runnable runnable : work) {
            ZeusSlots.getInstance().runOnGLThread(runnable);
        }
    }
}
