// Stand-in for the support library's animated drawable: fills its bounds in one colour when active,
// another when not.
package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class AnimatedDrawable extends Drawable {

    public boolean active;
    public final Paint paint = new Paint();

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(active ? 0xFF2E7D32 : 0xFF9E9E9E);
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
