/*
 * Intercepts each JUnit test method: the normal call is skipped, and a class of the same name is
 * loaded through the mixin loader, built with its no-argument constructor, and has its same-named
 * method invoked, with that loader set as the thread's context loader during the call.
 */
package com.allenia.goldswands;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import net.minecraftforge.fml.loading.mixin.MixinClassLoader;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/** Runs every test method in the game class loader, so the mod's mixins apply as they do at the start. */
public class InGameExtension implements InvocationInterceptor {

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
                                    ExtensionContext context) throws Throwable {
        // Without the skip, JUnit would also run the copy from the plain test loader.
        invocation.skip();
        Method method = call.getExecutable();
        Class<?> inGame = MixinClassLoader.get().loadClass(method.getDeclaringClass().getName());
        // The lookup uses the name with no parameter types, so only parameterless test methods are
        // found.
        Method target = inGame.getDeclaredMethod(method.getName());
        target.setAccessible(true);
        var constructor = inGame.getDeclaredConstructor();
        constructor.setAccessible(true);
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(MixinClassLoader.get());
        try {
            target.invoke(constructor.newInstance());
        } catch (InvocationTargetException e) {
            // Rethrows the test's own exception, so JUnit reports the real assertion failure
            // rather than the reflection wrapper.
            throw e.getCause();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
