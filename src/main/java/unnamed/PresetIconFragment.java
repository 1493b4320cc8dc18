package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

import java.util.Arrays;
import java.util.List;

/**
 * First tab of WidgetCustomAppConfigActivityRN: a five-column grid of emoji. A tap makes the emoji
 * the widget's icon (ItemClickListener kind 2 sets the activity's emojiValue and emojiKey
 * "emoji").
 */
public class PresetIconFragment extends Fragment {
    public final List<String> emojis = Arrays.asList(
            "😀", "😂", "😍", "😎", "🤩", "😇", "🥳", "😴", "🤔", "😺", "🐶", "🦊",
            "🐼", "🐢", "🦋", "🌸", "🌻", "🌈", "⭐", "🔥", "⚡", "❄️", "🌙",
            "☀️", "🍎", "🍕", "🍩", "☕", "🎵", "🎮", "📷", "📚", "✈️", "🚗",
            "🏠", "💼", "💡", "❤️", "💬", "📞");
    public RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_icon, container, false);
        recyclerView = view.findViewById(R.id.custom_icon_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.setAdapter(new IconGridAdapter(emojis, new TargetHolder(27, this), 0));
        return view;
    }
}
