/*
 * Holds typed references to the chat screen's root layout, progress bar and web view, built by
 * inflating the chat layout. inflate looks up each child by id in order and fails with a
 * NullPointerException naming the first one missing.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garderia.innsochat.R;
import com.garderia.innsochat.ui.chat.ChatWebView;

public final class ChatActivityBinding implements ViewBinding {
    @NonNull public final ConstraintLayout root;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final ChatWebView webView;

    public ChatActivityBinding(@NonNull ConstraintLayout root,
                               @NonNull ProgressBar progressBar,
                               @NonNull ChatWebView webView) {
        this.root = root;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @Override @NonNull
    public final ConstraintLayout getRoot() { return root; }

    @NonNull
    public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params are not taken from any container.
        View root = inflater.inflate(R.layout.chat_activity, null, false);
        // id always holds the last id looked up, so the error message names whichever view was
        // absent.
        int id;
        id = R.id.progressBar;
        ProgressBar pb = ViewBindings.findChildViewById(root, id);
        if (pb != null) {
            id = R.id.webView;
            ChatWebView wv = ViewBindings.findChildViewById(root, id);
            if (wv != null) {
                // The root must be a ConstraintLayout or this cast throws.
                return new ChatActivityBinding((ConstraintLayout) root, pb, wv);
            }
        }
        throw new NullPointerException("Missing required view with ID: " +
            root.getResources().getResourceName(id));
    }
}
