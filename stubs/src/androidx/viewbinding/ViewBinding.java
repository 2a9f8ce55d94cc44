// Stand-in for androidx.viewbinding (not served here): the interface that the generated binding
// classes in com.eldebex.player.databinding implement.
package androidx.viewbinding;

import android.view.View;
import androidx.annotation.NonNull;

public interface ViewBinding {
  @NonNull
  View getRoot();
}
