/*
 * Adapts AsyncTaskWithExecuteResult for tasks that need no params: innerRun drops them and calls
 * onExecute.
 */
package com.youdao.note.task;

/**
 * 在后台执行的本地任务, 可由 RequestManager 停止.
 */
public abstract class LocalTask<Params, Result> extends AsyncTaskWithExecuteResult<Params, Void, Result>
        implements IManageableTask {

    protected abstract Result onExecute() throws Exception;

    @Override
    protected Result innerRun(Params... params) throws Exception {
        return onExecute();
    }

    @Override
    public void stop() {
        // Passes true, so a running worker thread is interrupted.
        cancel(true);
    }
}
