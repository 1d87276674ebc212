// Stand-in for the Mixin library's CallbackInfoReturnable: a CallbackInfo that carries the target's return value.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    public R getReturnValue() {
        return returnValue;
    }

    /** Setting a value cancels the target, which then returns this value. */
    public void setReturnValue(R returnValue) {
        cancel();
        this.returnValue = returnValue;
    }
}
