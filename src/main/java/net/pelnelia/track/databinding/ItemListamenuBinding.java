/*
 * Wraps the item_listamenu layout, which holds one ImageView and two TextViews under a
 * ConstraintLayout root. inflate produces the tree and bind resolves the views in a fixed order,
 * failing on the first one it cannot find. The linearLayout field and getRoot both return the root
 * object.
 */
package net.pelnelia.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.pelnelia.track.R;

public final class ItemListamenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewImagen;

  /**
   * Same object as rootView; bind assigns the cast root rather than looking up a child.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView textViewTexto1;

  @NonNull
  public final TextView textViewTexto2;

  private ItemListamenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewImagen, @NonNull ConstraintLayout linearLayout,
      @NonNull TextView textViewTexto1, @NonNull TextView textViewTexto2) {
    this.rootView = rootView;
    this.imageViewImagen = imageViewImagen;
    this.linearLayout = linearLayout;
    this.textViewTexto1 = textViewTexto1;
    this.textViewTexto2 = textViewTexto2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListamenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListamenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent supplies layout params even when attachToParent is false. When it is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.item_listamenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListamenuBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null ends the block. For example, if only
    // textViewTexto2 is missing, the image and textViewTexto1 resolve, id is R.id.textViewTexto2,
    // and control jumps to the throw.
    missingId: {
      id = R.id.imageViewImagen;
      ImageView imageViewImagen = ViewBindings.findChildViewById(rootView, id);
      if (imageViewImagen == null) {
        break missingId;
      }

      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.textViewTexto1;
      TextView textViewTexto1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewTexto1 == null) {
        break missingId;
      }

      id = R.id.textViewTexto2;
      TextView textViewTexto2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewTexto2 == null) {
        break missingId;
      }

      return new ItemListamenuBinding((ConstraintLayout) rootView, imageViewImagen, linearLayout,
          textViewTexto1, textViewTexto2);
    }
    // Names the missing view in the message instead of the raw integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
