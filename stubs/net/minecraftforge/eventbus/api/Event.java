// Stand-in for Forge's Event: keeps cancelation (for @Cancelable classes) and the result (for @HasResult classes) for real.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {}

    private static boolean marked(Class<?> c, Class<? extends java.lang.annotation.Annotation> a) {
        for (; c != null; c = c.getSuperclass()) if (c.isAnnotationPresent(a)) return true;
        return false;
    }

    public boolean isCancelable() { return marked(getClass(), Cancelable.class); }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        canceled = cancel;
    }

    public boolean hasResult() { return marked(getClass(), HasResult.class); }

    public Result getResult() { return result; }

    public void setResult(Result value) { result = value; }
}
