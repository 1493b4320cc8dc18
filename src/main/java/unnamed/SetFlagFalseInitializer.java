package unnamed;

/**
 * One shared instance; the argument must be an Owner, whose flag is always set to false.
 */
public final class SetFlagFalseInitializer extends LambdaBase implements pe1 {
    public static final SetFlagFalseInitializer INSTANCE = new SetFlagFalseInitializer();
    public SetFlagFalseInitializer() {
        super (1);
    }

    @Override
    public final Object invoke(Object obj) {
        Owner ownerVar = (Owner)obj;

        ownerVar.setFlag(false);

        return j75.a;
    }
}
