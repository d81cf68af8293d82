package com.bradalor.inspiration.utils.background;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the main thread. Tasks with no serial run in parallel; tasks that share a
 * non-empty serial run one at a time, in the order they were given. The worker threads are
 * daemons, so pending tasks do not keep the process alive.
 */
public class BackgroundExecutor {

    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(
            2 * Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "BackgroundExecutor");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * Serials that have a task running or scheduled.
     */
    private static final Set<String> RUNNING_SERIALS = new HashSet<String>();
    /**
     * Serial tasks waiting for the earlier task of their serial, oldest first.
     */
    private static final List<Task> WAITING = new ArrayList<Task>();

    public static synchronized void execute(Task task) {
        if (task.hasSerial()) {
            if (RUNNING_SERIALS.contains(task.serial)) {
                WAITING.add(task);
                return;
            }
            RUNNING_SERIALS.add(task.serial);
        }
        submit(task);
    }

    private static void submit(Task task) {
        if (task.delay > 0) {
            EXECUTOR.schedule(task, task.delay, TimeUnit.MILLISECONDS);
        } else {
            EXECUTOR.execute(task);
        }
    }

    /**
     * Starts the next waiting task of the finished task's serial, or frees the serial.
     */
    private static synchronized void finished(Task task) {
        if (!task.hasSerial()) {
            return;
        }
        for (int i = 0; i < WAITING.size(); i++) {
            Task next = WAITING.get(i);
            if (task.serial.equals(next.serial)) {
                WAITING.remove(i);
                submit(next);
                return;
            }
        }
        RUNNING_SERIALS.remove(task.serial);
    }

    public static abstract class Task implements Runnable {

        /**
         * Kept with the task to name it; nothing here looks tasks up by id.
         */
        private final String id;
        private final long delay;
        private final String serial;

        /**
         * @param id     a name for the task; may be ""
         * @param delay  milliseconds to wait before running; 0 runs as soon as a thread is free
         * @param serial tasks with the same non-empty serial run one after another; "" or null
         *               runs in parallel
         */
        public Task(String id, long delay, String serial) {
            this.id = id;
            this.delay = delay;
            this.serial = serial;
        }

        public abstract void execute();

        @Override
        public void run() {
            try {
                execute();
            } finally {
                finished(this);
            }
        }

        private boolean hasSerial() {
            return serial != null && serial.length() > 0;
        }
    }
}
