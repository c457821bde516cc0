/*
 * Base activity for the menu screens, plus a helper that crops a bitmap to a circle. Subclasses
 * set Title and call InitToolbar once their layout is in place. StartGame hands the launch to
 * QwigraSettings and finishes this screen, and GoToMainActivity opens the main menu.
 */
package paladin.com.qwigra.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import paladin.com.qwigra.MainMenuActivity;
import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.UserGameInfo;

public class CustomAppCompatActivity extends AppCompatActivity {
	
	/**
	 * Returns a new ARGB_8888 bitmap of the same size in which only a centred circle is drawn and
	 * everything outside it stays transparent. The circle's diameter is the shorter side, so a
	 * 100x60 input gives a disc of radius 30 centred at (49.5, 29.5), with clear strips left and
	 * right. Null input gives null.
	 */
	public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		if (scaleBitmapImage == null)
			return null;

				int targetWidth = scaleBitmapImage.getWidth();
				int targetHeight = scaleBitmapImage.getHeight();
				Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(targetBitmap);
				Path path = new Path();
				path.addCircle(((float) targetWidth - 1) / 2,
						((float) targetHeight - 1) / 2,
						(Math.min(((float) targetWidth),
								((float) targetHeight)) / 2),
						Path.Direction.CCW);

				// Clipping before the draw limits the copy to the circle. Source and target
				// rectangles are the same size, so the image is not scaled.
				canvas.clipPath(path);
				
				canvas.drawBitmap(scaleBitmapImage,
						new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight()),
						new Rect(0, 0, targetWidth, targetHeight), null);

				return targetBitmap;
	}
	
	protected String Title = "";
	
	@Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	protected UserGameInfo GetDefaultUserGameInfo()
	{
		return QwigraSettings.getInstance().GetDefaultUserGameInfo(this);
	}
	
	protected void StartGame(int game_id, UserGameInfo info)
	{
		QwigraSettings.StartGame(game_id, info, this);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		// The transition is set before finish, and finishing removes this menu screen once the
		// game is launched.
		finish();
	}
	
	protected void GoToMainActivity()
	{
		ClearTopIntent mainMenuIntent = new ClearTopIntent();
	    mainMenuIntent.setClass(this, MainMenuActivity.class);
	    
	    startActivity(mainMenuIntent);
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
	}
	
	/**
	 * Binds the menu toolbar, shows Title and gives the back image the passed listener. A null
	 * listener leaves the back image with no click action. Title must be set before this call,
	 * because it is read only here.
	 */
	protected void InitToolbar(@Nullable View.OnClickListener onBack){
		Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.menu_action_bar);
		
        setSupportActionBar(mActionBarToolbar);
		
        TextView header = ((TextView)mActionBarToolbar.findViewById(R.id.tHeader));
        header.setText(Title);
        ImageView bBack = ((ImageView)mActionBarToolbar.findViewById(R.id.imgBack));
        bBack.setOnClickListener(onBack);
	}
}
