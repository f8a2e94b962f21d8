/*
 * Holds typed references to the teaser layout's root and its image view, built by inflating the
 * teaser layout. inflate checks that the btTeaser child exists and throws a NullPointerException
 * naming its id otherwise.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garderia.innsochat.R;

public final class TeaserViewBinding implements ViewBinding {
    @NonNull public final ConstraintLayout root;
    @NonNull public final AppCompatImageView btTeaser;

    public TeaserViewBinding(@NonNull ConstraintLayout root,
                             @NonNull AppCompatImageView btTeaser) {
        this.root = root;
        this.btTeaser = btTeaser;
    }

    @Override @NonNull
    public final ConstraintLayout getRoot() { return root; }

    @NonNull
    public static TeaserViewBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent) {
        // The parent only supplies layout params; attachToRoot is false, so the caller must add
        // the root itself.
        View root = inflater.inflate(R.layout.teaser_view, parent, false);
        int id = R.id.btTeaser;
        AppCompatImageView bt = ViewBindings.findChildViewById(root, id);
        if (bt == null) {
            throw new NullPointerException("Missing required view with ID: " +
                root.getResources().getResourceName(id));
        }
        // The root must be a ConstraintLayout or this cast throws a ClassCastException.
        return new TeaserViewBinding((ConstraintLayout) root, bt);
    }
}
