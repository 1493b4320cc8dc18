package unnamed;

/**
 * resolve maps a value within a ResolveContext. convertBack maps a value back.
 */
public interface ValueResolver {
    public Object resolve(ResolveContext context, Object value);

    public Object convertBack(Object value);
}
