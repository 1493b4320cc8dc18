package unnamed;

/**
 * Anything that can hand out a TreeNodeBuilder as its data source.
 */
public interface DataSourceProvider {
    TreeNodeBuilder getDataSource();
}
