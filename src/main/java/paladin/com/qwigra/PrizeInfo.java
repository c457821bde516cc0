/*
 * Shows a prize's conditions and lets the player start that prize's game once they tick the
 * confirmation box. The Prize arrives as a parcelable "Prize" extra, and its text_info HTML is
 * rendered in a WebView. On each resume, its full image is fetched with Ion and fitted to the
 * width of the data layout. The play button fills a UserGameInfo with the prize id and hands it,
 * with the prize's game id, to StartGame. The toolbar's back action returns to
 * PrizeSelectionActivity with a slide animation.
 */
package paladin.com.qwigra;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import paladin.com.qwigra.common.CustomAppCompatActivity;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.Prize;
import paladin.com.qwigra.objects.UserGameInfo;

public class PrizeInfo extends CustomAppCompatActivity {

    Prize m_Prize;
    private float m_DLWidth;
    private View m_dataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Title = "Условия";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_info);
        InitToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearTopIntent prizeSelectionIntent = new ClearTopIntent();
                prizeSelectionIntent.setClass(PrizeInfo.this, PrizeSelectionActivity.class);
                startActivity(prizeSelectionIntent);
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }
        });

        // The prize is read once here and then used by the play button's handler and by onResume.
        m_Prize = getIntent().getParcelableExtra("Prize");

        m_dataLayout = findViewById(R.id.prizeInfoDataLayout);
        WebView prize_info = (WebView) findViewById(R.id.txtPrizeInfo);
        if (prize_info!=null) {
            // A white-on-transparent stylesheet is put in front of the server's HTML; the
            // transparent background set next lets the screen show through. Loaded with a base URL,
            // so the '#' of its colours is not read as the end of the data.
            prize_info.loadDataWithBaseURL(null, "<style>p, h1, h2, h3 {color:#fff;} p {font-size:small;} h2, h3 {font-size:medium;}h1 {font-size:large;} a:link { color:#c66b84 }</style>"+ m_Prize.text_info, "text/html", "UTF-8", null);
            prize_info.setBackgroundColor(Color.TRANSPARENT);
        }

        // The button is final so that the checkbox listener can change it; the game can only be
        // started while the button is shown.
        final Button btnPlayPrizeGame = (Button) findViewById(R.id.btnPlayPrizeGame);
        if(btnPlayPrizeGame!=null)
        {
            btnPlayPrizeGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserGameInfo info = GetDefaultUserGameInfo();
                    info.prize_id = m_Prize.id;
                    StartGame (m_Prize.game_id, info);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            });
        }
        final CheckBox chkConfirmConditions = (CheckBox) findViewById(R.id.chkConfirmConditionsPrize);
        if (chkConfirmConditions != null) {
            chkConfirmConditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visibility follows the box on every click. Unticking hides the button as
                    // INVISIBLE, which keeps its space in the layout so nothing shifts.
                    if (chkConfirmConditions.isChecked()) {
                        btnPlayPrizeGame.setVisibility(View.VISIBLE);
                    } else {
                        btnPlayPrizeGame.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final ImageView prize_image = (ImageView) findViewById(R.id.imgPrizeFullImage);
        String url = m_Prize.getImage_full_url();
        // With no image URL, the image view gets a height of 0, so it takes no space in the
        // column.
        if(url.isEmpty()) {
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            prize_image.setLayoutParams(params);
        }
        else {
            // This runs on every resume, so the image is fetched again each time the screen comes
            // back to the front.
            Ion.with(this)
                    .load(url)
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // Ion reports a failed load with a null result; the view then keeps
                            // whatever it had.
                            if (result != null) {
                                float prop = 1;
                                // scale to the data layout width, falling back to the last saved width
                                if (m_dataLayout != null) {
                                    // getWidth reads 0 until the layout has been measured. Only
                                    // nonzero widths are stored, so the stored value is always the
                                    // last measured one.
                                    m_DLWidth = m_dataLayout.getWidth();
                                    if (m_DLWidth != 0)
                                        QwigraSettings.SetPrizeDataLayoutWidth(m_DLWidth);

                                    if (m_DLWidth != 0)
                                        prop = m_DLWidth / result.getWidth();
                                    else
                                        prop = QwigraSettings.GetPrizeDataLayoutWidth() / result.getWidth();
                                }
                                // Example: with a data layout 1080 wide and a 540×300 bitmap, prop
                                // = 2, height = 599 and imgprop = 1.8, so the view gets that fixed
                                // height at full width. An image at least as tall as it is wide
                                // gets WRAP_CONTENT instead, and prop is not used. When
                                // m_dataLayout is null, prop stays 1 and the height is the
                                // bitmap's own height minus one.
                                float imgprop = (float) result.getWidth() / result.getHeight();
                                int height = (int) (result.getHeight() * prop)-1;
                                LinearLayout.LayoutParams params = imgprop > 1 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                if (prize_image != null)
                                    prize_image.setLayoutParams(params);
                                if (prize_image != null)
                                    prize_image.setImageDrawable(new BitmapDrawable(result));
                            }
                        }
                    });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
