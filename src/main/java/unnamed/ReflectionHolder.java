package unnamed;

public abstract class ReflectionHolder {

    public static final y14 factory;

    static {
        y14 instance = null;
        // If this class is absent or unusable, a plain y14 instance is used instead.
        try {
            instance = (y14) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException
                 | ClassNotFoundException
                 | InstantiationException
                 | IllegalAccessException ignored) { }
        factory = instance != null ? instance : new y14();
    }

    public static v30 createKotlinClass(Class jClass) {
        return new v30(jClass);
    }
}
