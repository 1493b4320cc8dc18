/*
 * A Kotlin property reference to AppConfigModel's remoteLoggingParams getter, shared through the
 * single INSTANCE. get and invoke both call that getter on the model they are given, and
 * toKotlinProperty returns this same object.
 */
package unnamed;

public final class RemoteLoggingParamsProperty extends AbstractPropertyReference implements PropertyAccessor {
    public static final RemoteLoggingParamsProperty INSTANCE = new RemoteLoggingParamsProperty();

    public RemoteLoggingParamsProperty() {
        // The arguments give the owner class, the property name and the JVM signature of its
        // getter, which the reference reports as its name and signature.
        super(0, AppConfigModel.class, VoidValue.INSTANCE, "remoteLoggingParams", "getRemoteLoggingParams()Lcom/onesignal/core/internal/config/RemoteLoggingConfigModel;");
    }

    @Override
    public final KPropertyReflection toKotlinProperty() {
        ReflectionHolder.factory.getClass();
        return this;
    }

    @Override
    public final Object get(Object obj) {
        return ((AppConfigModel) obj).getRemoteLoggingParams();
    }

    @Override
    public final Object invoke(Object obj) {
        // Calling the reference as a function is the same as reading the property from the given
        // model.
        return get(obj);
    }
}
