package logic.external.base;

import base.tina.core.task.infc.ITaskResult;

/**
 * A result that a task commits for an AsyncUIAction. Each subclass names its own serial number.
 */
public abstract class AbstractAsyncUIData implements ITaskResult {

    @Override
    public abstract int getSerialNum();

    /**
     * Called by the task service's recycler after the listeners have seen the result. Subclasses
     * holding large data release it here.
     */
    @Override
    public void dispose() {
    }
}
