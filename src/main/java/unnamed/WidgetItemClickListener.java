/*
 * Handles clicks on a widget list item by mode. Mode 0 opens the item's store link in a new task,
 * and any other mode asks the adapter to pin the item's widget class with its required permission.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.helper.WidgetItem;

public final class WidgetItemClickListener implements View.OnClickListener {
  public final WidgetItem item;
  public final WidgetPreviewAdapter host;
  public final int mode;

  public WidgetItemClickListener(WidgetPreviewAdapter host, WidgetItem item, int mode) {
    this.host = host;
    this.item = item;
    this.mode = mode;
  }

  @Override
  public final void onClick(View view) {
    switch (mode) {
      case 0: {
    String url = item.getPlaystoreUrl();
    Context context = host.context;
    // A failure to start a viewer, such as no app handling the link, shows a short toast instead
    // of crashing.
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (Exception e) {

      Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
    }
    return;
}
      case 1: host.requestWidgetPin(item.getRequiredPermission(), item.getWidgetClass()); return;
      default: host.requestWidgetPin(item.getRequiredPermission(), item.getWidgetClass()); return;
    }
  }
}
