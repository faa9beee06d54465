package fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's font resources for the views' paints.
 */
public final class FontLoader
{
  private FontLoader() {}

  public static Typeface loadFont(Context context, int id)
  {
    return context.getResources().getFont(id);
  }
}
