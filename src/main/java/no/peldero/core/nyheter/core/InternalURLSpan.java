/*
 * A link span whose click opens its URL in AppWebActivity, passing it wrapped in a Trackable
 * extra, instead of URLSpan's default view intent. The span can be written to a Parcel and rebuilt
 * from one, and it carries only its URL.
 */
package no.peldero.core.nyheter.core;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.URLSpan;
import android.view.View;

import no.peldero.core.nyheter.pojo.Trackable;
import no.peldero.core.nyheter.ui.AppWebActivity;

public class InternalURLSpan extends URLSpan {
  private Context mContext = null;

  public InternalURLSpan(Context context, String url) {
    super(url);
    mContext = context;
  }

  protected InternalURLSpan(Parcel in) {
    super(in);
  }

  @Override
  public void onClick(View widget) {
    Intent intent = new Intent(mContext, AppWebActivity.class);
    // REORDER_TO_FRONT brings an already running AppWebActivity to the front instead of stacking a
    // new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

    intent.putExtra(CoreConstants.TRACKABLE, Trackable.Companion.getInstance(getURL()));

    mContext.startActivity(intent);
  }

  public static final Parcelable.Creator<InternalURLSpan> CREATOR = new Parcelable.Creator<InternalURLSpan>() {
    @Override
    public InternalURLSpan createFromParcel(Parcel in) {
      return new InternalURLSpan(in);
    }

    @Override
    public InternalURLSpan[] newArray(int size) {
      return new InternalURLSpan[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes only the URL string, which is the one value URLSpan's Parcel constructor reads back
    // in createFromParcel.
    dest.writeString(getURL());
  }
}
