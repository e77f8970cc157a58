/*
 * Thread factory whose kind, fixed at construction, picks the thread name. Every thread it creates
 * is a daemon, so none of them keeps the process alive.
 */
package app.web;

import java.util.concurrent.ThreadFactory;

import online.welmemex.app.MainActivity;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (kind) {
            case 0:
                Thread thread = new Thread(r, "welmemex-bg");
                thread.setDaemon(true);
                // Priority 1 is Thread.MIN_PRIORITY, and only kind 0 gets it.
                thread.setPriority(1);
                return thread;
            case 1:
                Thread thread2 = new Thread(r, "welmemex-http");
                thread2.setDaemon(true);
                return thread2;
            // Any kind other than 0 or 1 lands here.
            default:
                int bootState = MainActivity.defaultFlags;
                Thread thread3 = new Thread(r, "welmemex-boot");
                thread3.setDaemon(true);
                return thread3;
        }
    }
}
