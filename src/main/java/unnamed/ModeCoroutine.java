/*
 * Kotlin suspend lambda that takes a coroutine scope. create builds a fresh copy carrying the same
 * owner and radius plus the scope, and invoke runs that copy. invokeSuspend rethrows a failed
 * resume result, then launches a ModeLoadAction for the owner and radius in that scope. It returns
 * Unit without waiting for the launched job.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ModeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object scope;
   public final float radius;
   public final WallpaperRenderer owner;

   public ModeCoroutine(WallpaperRenderer owner, float radius, Continuation cont) {
      super(2, cont);
      this.owner = owner;
      this.radius = radius;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      ModeCoroutine co = new ModeCoroutine(this.owner, this.radius, completion);
      co.scope = value;
      return co;
   }

   @Override
   public final Object invoke(Object value, Object completion) {
      return ((ModeCoroutine)this.create((CoroutineScope)value, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineScope scope = (CoroutineScope)this.scope;
      ResultKt.throwOnFailure(result);
      CoroutineBuilder.launch(scope, null, null, new ModeLoadAction(this.owner, this.radius, null, 1), 3);
      return Unit.INSTANCE;
   }
}
