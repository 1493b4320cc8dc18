package unnamed;

/**
 * Adds nothing to BaseFragmentAdapter; passes both arguments straight through.
 */
public final class FragmentTabAdapter extends BaseFragmentAdapter
{
    public FragmentTabAdapter( androidx.fragment.app.m fm, String name )
    {
        super( fm, name );
    }
}
