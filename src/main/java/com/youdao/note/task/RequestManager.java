/*
 * Holds weak references to tasks so they can be stopped all together or by class, without keeping
 * collected tasks in memory. Every method takes this object's lock. References whose task was
 * collected are dropped on each add and whenever stopTask walks the list.
 */
package com.youdao.note.task;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 记下异步执行的任务, 以便统一停止.
 */
public class RequestManager {
    private final List<WeakReference<IManageableTask>> mTasks = new LinkedList<WeakReference<IManageableTask>>();

    public synchronized void manageTask(IManageableTask task) {
        // Dropping cleared references on each add keeps the list from growing without bound.
        prune();
        mTasks.add(new WeakReference<IManageableTask>(task));
    }

    public synchronized void stopAll() {
        for (WeakReference<IManageableTask> ref : mTasks) {
            IManageableTask task = ref.get();
            if (task != null) {
                task.stop();
            }
        }
        mTasks.clear();
    }

    public synchronized <T extends IManageableTask> void stopTask(Class<T> clazz) {
        Iterator<WeakReference<IManageableTask>> it = mTasks.iterator();
        while (it.hasNext()) {
            IManageableTask task = it.next().get();
            if (task == null) {
                it.remove();
            } else if (clazz.isInstance(task)) {
                task.stop();
                it.remove();
            }
        }
    }

    private void prune() {
        Iterator<WeakReference<IManageableTask>> it = mTasks.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }
}
