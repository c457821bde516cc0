/*
 * An EditText for one word of the chain game that can draw a short extra label, such as a score
 * like "+3" or a checking notice, right-aligned inside its own area, and can flash its text green
 * or red for two seconds before going back to the normal button color. Checking() and Checked()
 * bracket a pending check: the first shows the notice in outlined style and sets the flag that
 * isChecking() reports, and the second restores the filled style, clears the flag and removes the
 * label.
 */
package paladin.com.qwigra.tails;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.EditText;

import paladin.com.qwigra.R;

public class TailsEditText extends EditText {
    /**
     * Label width in pixels, measured before underscores are stripped, so labels padded with "_"
     * all reserve the same room and line up.
     */
    private int mWidthAdditionalText = 0;
    private String mAdditionalText = "";
    private static final long ANIMATION_DURATION = 2000;
    private boolean m_Checking = false;
    /**
     * Gap kept between the label and the right edge, read once from a dimension resource.
     */
    private final int vPadding;

    /**
     * Used only to draw the label; its text size is copied from the field's own text size at
     * construction.
     */
    private Paint mPaint ;

    public TailsEditText(Context c) {
        super(c);
        vPadding = (int)getResources().getDimension(R.dimen.tails_points_edit_right_padding) ;
        mPaint = new Paint() ;
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setTextSize(getTextSize());
        mPaint.setColor(getResources().getColor(R.color.tails_points_color));

        // no-suggestions flag combined with input class bits 7
        setInputType(524295);
        setBackground(getResources().getDrawable(R.drawable.btn_abrakadabra));
        setTextColor(getResources().getColor(R.color.Abr_Buttons_Color)) ;
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    
    public void setAdditionalText(String additionalText)
    {
    	Rect bounds = new Rect();
    	// Measured with the underscores but drawn without them: "+3__" is measured as four
    	// characters and then drawn as "+3" from the same x.
    	mPaint.getTextBounds(additionalText, 0, additionalText.length(), bounds);
    	mWidthAdditionalText = bounds.width();
    	mAdditionalText = additionalText.replaceAll("_", "") ;
    }

    public void BlinkGreen() {
        setTextColor(Color.GREEN);
        final TimeAnimator animator = new TimeAnimator();
        animator.setTimeListener(new TimeAnimator.TimeListener()
        {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                // The green channel falls by 0.1275 per millisecond and reaches 0 at 2000 ms (255
                // - 0.1275 * 2000 = 0); at 1000 ms it is 128.
                setTextColor(Color.argb(255, 55, 255 - (int) (0.1275f * totalTime), 55));
                // Once the total time reaches the duration, this listener ends its own animator
                // and puts back the normal color.
                if (totalTime >= ANIMATION_DURATION) {
                    animator.end();
                    setTextColor(getResources().getColor(R.color.Abr_Buttons_Color)) ;
                }

            }
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    public void Checking()
    {
        setAdditionalText(getContext().getString(R.string.Checking));
        m_Checking = true;
        // The outlined style marks the label as pending until Checked() switches back to fill.
        mPaint.setStyle(Paint.Style.STROKE);
    }
    
    public void BlinkRed() {
        setTextColor(Color.RED);
        final TimeAnimator animator = new TimeAnimator();
        animator.setTimeListener(new TimeAnimator.TimeListener()
        {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                // Same fade as BlinkGreen, but on the red channel: 255 at the start, 0 at 2000 ms.
                setTextColor(Color.argb(255, 255 - (int) (0.1275f * totalTime), 55, 55));
                if (totalTime >= ANIMATION_DURATION) {
                    animator.end();
                    setTextColor(getResources().getColor(R.color.Abr_Buttons_Color)) ;
                }

            }
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the typed text is painted over the label; x puts the
        // label's right edge vPadding pixels from the canvas edge.
        canvas.drawText(mAdditionalText,  canvas.getWidth() - (mWidthAdditionalText + vPadding), getBaseline(), mPaint);
        super.onDraw(canvas);
    }

	public void Checked() {
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        m_Checking = false;
        // An empty label has zero width, so nothing is drawn after this.
        setAdditionalText("");	
	}
    public boolean isChecking()
    {
        return m_Checking;
    }
}
