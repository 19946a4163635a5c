package at.ixrelix.murl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrolor.olympic_diving.R;

/**
 * Loader image shown until the GL surface exists; MurlGLView hides it then. Its laid-out size is
 * reported to the configuration as the display surface size, which releases WaitForViewSize().
 */
public class MurlStartupView extends ImageView {
  private MurlConfiguration mConfig;

  public MurlStartupView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(getResources().getColor(R.color.loader_background_color));
    setImageResource(R.drawable.loader_background);
  }

  /**
   * A size laid out before this call is reported at once.
   */
  public void SetConfig(MurlConfiguration config) {
    mConfig = config;
    ReportSize(getWidth(), getHeight());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    ReportSize(w, h);
  }

  private void ReportSize(int w, int h) {
    if (null != mConfig && w > 0 && h > 0) {
      Log.d("Murl", "MurlStartupView::ReportSize(): w=" + w + " h=" + h);
      mConfig.SetViewSize(w, h);
    }
  }
}
