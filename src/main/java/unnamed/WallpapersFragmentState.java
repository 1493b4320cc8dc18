package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.Category;

import java.util.List;

/**
 * The main screen's wallpapers tab: a strip of the wallpaper categories above a grid of the
 * wallpapers the wallpaper API lists (see WallpaperRepository), loaded through a
 * WallpaperViewModel. A tap on a category shows only its wallpapers (ViewClickDispatcher kind 6).
 * A loading view shows for at least two seconds from the start; pulling down fetches the list
 * again. When loading ends with no wallpapers (a failed request), an error line shows instead.
 */
public class WallpapersFragmentState extends Fragment {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public WallpaperViewModel viewModel;
    public WallpaperGridAdapter adapter;
    public WallpaperCategoryAdapter categoryAdapter;
    public SwipeRefreshLayout swipeRefresh;
    public View loadingView;
    public View progressView;
    public TextView errorView;
    public boolean refreshing;
    public long lastRefreshTime;
    public long loadStartTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpapers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = view.findViewById(R.id.wallpapers_swipe_refresh);
        loadingView = view.findViewById(R.id.wallpapers_loading);
        progressView = view.findViewById(R.id.wallpapers_progress);
        errorView = view.findViewById(R.id.wallpapers_error);
        RecyclerView recyclerView = view.findViewById(R.id.wallpapers_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        adapter = new WallpaperGridAdapter();
        recyclerView.setAdapter(adapter);
        RecyclerView categoryStrip = view.findViewById(R.id.wallpapers_categories);
        categoryStrip.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new WallpaperCategoryAdapter(this);
        categoryStrip.setAdapter(categoryAdapter);

        loadStartTime = System.currentTimeMillis();
        viewModel = new ViewModelProvider(this, new ViewModelFactory(1, this)).get(WallpaperViewModel.class);
        viewModel.categories.observe(getViewLifecycleOwner(), categories -> categoryAdapter.setCategories((List<Category>) categories));
        viewModel.wallpapers.observe(getViewLifecycleOwner(), new DataCallbackTask(1, this, recyclerView));
        viewModel.loading.observe(getViewLifecycleOwner(), loading -> {
            if (Boolean.FALSE.equals(loading) && adapter.getItemCount() == 0 && viewModel.wallpapers.getValue() == null) {
                showLoadFailed();
            } else if (Boolean.FALSE.equals(loading) && refreshing) {
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                progressView.setVisibility(View.GONE);
            }
        });
        swipeRefresh.setOnRefreshListener(() -> {
            refreshing = true;
            progressView.setVisibility(View.VISIBLE);
            lastRefreshTime = System.currentTimeMillis();
            Log.d("WallpapersFragment", "Refreshing wallpapers via pull-to-refresh");
            errorView.setVisibility(View.GONE);
            viewModel.repository.fetchData(new WallpapersCallback(viewModel), new CategoriesCallback(viewModel));
        });
    }

    /** Loading ended without wallpapers: the loading view goes and the error line shows. */
    public final void showLoadFailed() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        refreshing = false;
        progressView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
