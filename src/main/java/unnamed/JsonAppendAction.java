/*
 * Kotlin one-argument callback that appends item to array only when the cursor inside its argument
 * has no rows. The argument must be a CursorWrapper, or the cast on the first line of invoke
 * throws.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.database.Cursor;

import org.json.JSONArray;

public final class JsonAppendAction extends Lambda implements Function1 {
   public final JSONArray array;
   public final String item;

   public JsonAppendAction(JSONArray array, String item) {

      super(1);

      this.array = array;
      this.item = item;
   }

   @Override
   public Object invoke(Object arg) {
      Cursor cursor = ((CursorWrapper) arg).cursor;
      if (cursor.getCount() == 0) {
         this.array.put(this.item);
      }

      return Unit.INSTANCE;
   }
}
