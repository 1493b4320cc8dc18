package unnamed;

/** Loads a source's value into a repository; the lambda a load runs is created from it. */
public interface SourceLoader extends LambdaSource {
}
