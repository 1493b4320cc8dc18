package unnamed;

public final class PreviewPagerAdapter extends FragmentPageAdapter {

    public String shape;

    public PreviewPagerAdapter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public final int getItemCount() {
        return 1;
    }

    @Override
    public final androidx.fragment.app.m createFragment(int i) {
        String str = this.shape;
        return ("square".equals(str) ? new SquareFragment() : new RoundFragment());
    }
}
