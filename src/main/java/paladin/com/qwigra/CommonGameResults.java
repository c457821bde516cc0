/*
 * Shows the end-of-game screen for five games and reports the result to the server. onCreate picks
 * a layout from the points and time in m_info, sends a finish request, then binds the buttons
 * through InitLayoutElements. For Tails and Intellectus PvP it first shows a waiting layout and
 * polls the match status once a second until a final status arrives or 120 ticks pass; PvpWin,
 * PVPLoose and PVPDraw then swap the layout and rebind it. In PvP, "play again" asks the server to
 * restart, then either starts the game or shows a waiting dialog driven by a 200 ms invite-polling
 * timer.
 */
package paladin.com.qwigra;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import paladin.com.qwigra.abrakadabra.AbrFirstScreen;
import paladin.com.qwigra.common.CommonGameActivity;
import paladin.com.qwigra.enigma.EniFirstScreen;
import paladin.com.qwigra.intellectus.IntFirstScreen;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.DialogInviteReceived;
import paladin.com.qwigra.objects.DialogWaitingInviteRestart;
import paladin.com.qwigra.objects.UserGameInfo;
import paladin.com.qwigra.tails.TailsFirstScreen;
import paladin.com.qwigra.triklucheni.TriklFirstScreen;

public class CommonGameResults extends CommonGameActivity {
	/**
	 * Passed to the base class as m_screenNumber before super.onCreate.
	 */
	private final static int GAME_RESULTS_SCREEN_NUMBER = 3;
	/**
	 * Delay and period, in milliseconds, of the invite-state polling timer, so its task runs five
	 * times a second.
	 */
	private final static long TIMER_UPDATE_DELAY = 200;
	/**
	 * Previous record from the launching intent, or -1 when the extra is absent; it is shown only
	 * when above zero.
	 */
	private int m_LastRecordPoints;
	final int ONE_SECOND = 1000;
	final Handler handler = new Handler();
	private NetworkRequest networkRequest;
	/**
	 * Tick count of the one-second PvP wait loop; it is reset to 0 before that loop starts, so the
	 * starting value of 18 is not used by it.
	 */
	private int CurrentTime = 18;
    /**
     * Limit of that loop in ticks, so waiting for the opponent ends after about 120 seconds.
     */
    private int MaximumTime = 120;
    /**
     * Read by the wait loop on every tick; once false, the loop stops reposting itself.
     */
    private boolean timerIsRunning = false;
    /**
     * Non-null only while invite polling is active; the reply handler in AcceptStateTask also
     * reads null as "already stopped".
     */
    private Timer mTimerRestartState; 
    private AcceptStateTask mRunGameTaskRestartState;
    /**
     * Waiting dialog shown by PlayAgainPvp; AcceptStateTask calls CountDown on it each tick, so it
     * must be set before the timer starts.
     */
    private DialogWaitingInviteRestart fragmentWaitInviteRestart = null;

	/**
	 * Filled from the restart reply in PlayAgainPvp; mp_user_id is then sent by each invite-state
	 * check.
	 */
	int mp_user_id, pvp_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields are assigned before super.onCreate, so they are already set while the
		// superclass code runs.
		m_global_layout_id = R.id.AbrGameResult;
		m_layout_background_id = R.drawable.background;
		m_screenNumber = GAME_RESULTS_SCREEN_NUMBER;
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// m_info carries the finished game's id, points, times and PvP data, and every branch
		// below dereferences it, so the intent must hold it.
		m_info = intent.getParcelableExtra(UserGameInfo.DESCRIPTION);
		m_LastRecordPoints = intent.getIntExtra(QwigraSettings.TAILS_LAST_RECORD_EXTRA_NAME, -1);
		
		if ((m_info.game_id == QwigraSettings.SERVER_TAILS_ID || m_info.game_id == QwigraSettings.SERVER_INTELLECTUS_ID) && m_info.isPvp()) { //Если это тотал опиты
			setContentView(R.layout.activity_abr_game_results_wait);
			// The runnable reschedules itself one second after each run while timerIsRunning
			// holds. Ticks 1 to 119 each send a status check. Tick 120 calls StopTimer and posts
			// once more, and that last run sees the flag off and stops.
			timerIsRunning = true;
			CurrentTime = 0;
			handler.postDelayed(new Runnable(){
				public void run(){
				if (timerIsRunning) {
					CurrentTime++;
                    if (CurrentTime >= MaximumTime) {//Таймер тикает и если остановлен или достигнут интервал
                    	StopTimer();                               //Достигнуто максимальное время ожидания
                    } else {
                    	CheckTailsPvpResult(); 
                    }
                    handler.postDelayed(this, ONE_SECOND);
				}
            }}, ONE_SECOND);
		
		} else {
			// Any positive score is a win. Otherwise a used-up clock (current_time at or above
			// time) shows the time-end screen, and anything else is a loss.
			if (m_info.getPoints() > 0) {
		        setContentView(R.layout.activity_game_results_win);
			} else if (m_info.current_time >= m_info.time) {
				setContentView(R.layout.activity_abr_game_results_time_end);
			} else {
				setContentView(R.layout.activity_game_results_loose);
				// A PvP loss replaces the layout's text with the you_loose string.
				if (m_info.pvp_id > 0) {
					TextView txtYouLoose = (TextView) findViewById(R.id.txtYouLoose);
					if (txtYouLoose != null)
						txtYouLoose.setText(getResources().getString(R.string.you_loose));
				}
			}
		}
		
		// Single-player results go to each game's own finish endpoint with no listeners. PvP
		// results go to one shared endpoint that also takes game_id, with an empty listener and no
		// error handler.
		if (!m_info.isPvp()) {
		    if (m_info.game_id == QwigraSettings.SERVER_ABRAKADABRA_ID) {
		    	m_NetworkRequest.AbrFinishGame(m_info.user_id, m_info.prize_id, m_info.getPoints(), m_info.current_time, this, null, null);
		    } else if (m_info.game_id == QwigraSettings.SERVER_TAILS_ID) {
		    	m_NetworkRequest.TailsFinishGame(m_info.user_id, m_info.prize_id, m_info.getPoints(), m_info.current_time, this, null, null);
		    } else if (m_info.game_id == QwigraSettings.SERVER_TRIKLUCHENIE_ID) {
		    	m_NetworkRequest.TriklFinishGame(m_info.user_id, m_info.prize_id, m_info.getPoints(), m_info.current_time, this, null, null);
		    } else if (m_info.game_id == QwigraSettings.SERVER_INTELLECTUS_ID) {
		    	m_NetworkRequest.IntFinishGame(m_info.user_id, m_info.prize_id, m_info.getPoints(), m_info.current_time, this, null, null);
		    } else if (m_info.game_id == QwigraSettings.SERVER_ENIGMA_ID) {
		    	m_NetworkRequest.EniFinishGame(m_info.user_id, m_info.prize_id, m_info.getPoints(), m_info.current_time, this, null, null);
		    }
		} else {
			
			m_NetworkRequest.MPSendPvpResult(m_info.user_id, m_info.pvp_id, m_info.getPoints(), m_info.current_time, m_info.game_id, this, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
				}
				}, null);
		}
		
	    // Buttons and labels are bound after setContentView, since findViewById only sees the
	    // current layout.
	    InitLayoutElements();
	}
	
	private void InitLayoutElements() {
		// Each view is null-checked because the four layouts do not all contain the same views.
		Button btnPlayAgain = (Button)findViewById(R.id.btnAbrPlayAgain);
		if (btnPlayAgain != null)
			btnPlayAgain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A pvp_id of 0 marks single play.
					if (m_info.pvp_id == 0)
					    PlayAgainSingle();
					else
						PlayAgainPvp();
				}
			});
	    Button btnToGameList = (Button)findViewById(R.id.btnAbrBackToGames);
	    if (btnToGameList != null)
	      btnToGameList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExitFromGame();
			}
		});
	    // Score and record labels are filled only for a positive single-player score; the PvP
	    // screens set their own texts.
	    if (m_info.getPoints() > 0 && m_info.pvp_id == 0) {
	    	TextView tPointsCount = (TextView)findViewById(R.id.txtPoints);
	    	String sPoints = String.valueOf(m_info.getPoints());
	    	if (tPointsCount != null)
		        tPointsCount.setText(sPoints);
	    	
	    	String sLabel = getPointsLabelText(m_info.getPoints());
	    	TextView tPointsLabel = (TextView)findViewById(R.id.txtPointsLabel);
	    	if (tPointsLabel != null)
	    		tPointsLabel.setText(sLabel);
	    	
	    	TextView tLastRecordCount = (TextView)findViewById(R.id.txtLastRecordLabel);
	    	if (tLastRecordCount != null) {
	    		if (m_LastRecordPoints  > 0) {
	    			tLastRecordCount.setVisibility(View.VISIBLE);
	    	        tLastRecordCount.setText(String.format("%s %d", getString(R.string.YouRecord), m_LastRecordPoints));
	    		} else {
	    			tLastRecordCount.setVisibility(View.GONE);
	    		}
	    	}
	    }
	    InitToolbar();
	}
	
	/**
	 * Picks the Russian plural form of "points" by the last digit, with 11–20 of each hundred taking
	 * "баллов". For example, 1 and 21 give "балл", 3 and 24 give "балла", 5, 12 and 111 give
	 * "баллов". For a negative number the last digit is still read, so -1 gives "балл".
	 */
	private String getPointsLabelText(int points) {
		String result;
		// Java's % keeps the sign, so for a negative number this teen check is never true; for
		// example, -12 goes on to the last-digit branch and gives "балла".
		if (points == 0 || (points % 100 > 10 && points % 100 < 21))
          result = "баллов";
		else {
		  String sPoints = String.valueOf(points);
		  // The last character of the decimal string is the last digit, because a minus sign is
		  // never at the end.
		  String sLast = sPoints.substring(sPoints.length() - 1);
		  int iLast = Integer.parseInt(sLast);
		  if (iLast == 1)
			  result = "балл";
		  else if (iLast > 1 && iLast < 5)
			  result = "балла";
		  else
			  result = "баллов";
		}
		return result;
	}
	
	private void CheckTailsPvpResult() {
	      // Called on each wait-loop tick, so several checks can be in flight at once; their
	      // replies are handled in arrival order.
	      m_NetworkRequest.MPCheckPvpStatus(m_info.user_id, m_info.pvp_id, m_info.game_id, this, new Response.Listener<JSONObject>() {
				 @Override
				 public void onResponse(JSONObject response) {
					 try {
						 // Once a final status is stored, later replies are ignored, so the result
						 // screen is not rebuilt.
						 if (PvpStatus == GAME_RESULT_LOOSE || PvpStatus == GAME_RESULT_WIN || PvpStatus == GAME_RESULT_DRAW)
							 return;
						 
						 JSONObject data = response.getJSONObject("data");
						 Log.d("TEST", "!data="+data.toString() );
						 if (data != null) {
							 int pvp_status = data.getInt("pvp_status");
							 // Offline ends the wait with a dialog instead of a result screen and
							 // reads no points.
							 if (pvp_status == GAME_RESULT_OFFLINE) {
								 PvpStatus = GAME_RESULT_OFFLINE;
								 StopTimer();
								 ShowOfflineDialog();
							 } else {
							     // Which of points1 and points2 belongs to this player is not
							     // read: a win shows the larger as the player's score and a loss
							     // shows the smaller.
							     int points1 = data.getInt("points1");
							     int points2 = data.getInt("points2");
							     if (pvp_status == GAME_RESULT_WIN) { //Победа
							    	 PvpStatus = GAME_RESULT_WIN;
							    	 PvpWin(points1, points2);
								 } else if (pvp_status == GAME_RESULT_LOOSE) { //Проигрыш
									 PvpStatus = GAME_RESULT_LOOSE;
									 PVPLoose(points1, points2);
								 } else if (pvp_status == GAME_RESULT_DRAW) { //Ничья
									 PvpStatus = GAME_RESULT_DRAW;
									 PVPDraw(points1, points2);
								 }
							 }
						 }
					 } catch (Exception e) {
						 
					 }
						 
				 }
	      }, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
		});
	}
	
	/**
	 * A draw reuses the loss layout, and only Tails rewrites its text, relying on that layout
	 * having txtYouLoose. For example, points 9 and 9 give two lines that both end in "9 баллов".
	 */
	private void PVPDraw(int points1, int points2) {
		 stopTimerCheckGameResult();
    	 StopTimer();
		 setContentView(R.layout.activity_game_results_loose);
		 InitLayoutElements();
		 if (m_info.game_id == QwigraSettings.SERVER_TAILS_ID) {
			 int maxPoint = Math.max(points1, points2);
			 int minPoint = Math.min(points1, points2);
			 TextView txtLooseLabel = (TextView) findViewById(R.id.txtYouLoose);
			 txtLooseLabel.setText(getString(R.string.txtPvpDrawText) + "\n\n" + "Вы набрали " + minPoint + " " + getPointsLabelText(minPoint) + '\n' + m_info.pvp_name
					 + getString(R.string.mp_hvost_nabral_) + maxPoint + " " + getPointsLabelText(maxPoint));
		 }
	}
	
	/**
	 * Swaps to the loss layout, stops both timers and rebinds the buttons. For Tails with points1
	 * = 7 and points2 = 12, it reports "7 баллов" for the player and "12 баллов" for pvp_name.
	 */
	private void PVPLoose(int points1, int points2) {
		stopTimerCheckGameResult();
   	    StopTimer();
		setContentView(R.layout.activity_game_results_loose);
		InitLayoutElements();
		if (m_info.game_id == QwigraSettings.SERVER_TAILS_ID) {
		  int maxPoint = Math.max(points1, points2);
		  int minPoint = Math.min(points1, points2);
		  TextView txtLooseLabel = (TextView) findViewById(R.id.txtYouLoose);
		  txtLooseLabel.setText(getString(R.string.YouLoosePvp) + getString(R.string.youGot) + minPoint + " " + getPointsLabelText(minPoint) + '\n' + m_info.pvp_name
				  + getString(R.string.mp_hvost_nabral_) + maxPoint + " " + getPointsLabelText(maxPoint));
		} else {
			  TextView txtLooseLabel = (TextView) findViewById(R.id.txtYouLoose);
			  txtLooseLabel.setText(getString(R.string.YouLoosePvp));
		}
	}
	
	/**
	 * Appends to the win label's layout text rather than replacing it. For Tails with 3 and 21,
	 * the player gets "21 балл" and the opponent "3 балла".
	 */
	private void PvpWin(int points1, int points2) {
		stopTimerCheckGameResult();
		StopTimer();
		setContentView(R.layout.activity_game_results_win);
		InitLayoutElements();
		if (m_info.game_id == QwigraSettings.SERVER_TAILS_ID) {
			int maxPoint = Math.max(points1, points2);
			int minPoint = Math.min(points1, points2);
		    TextView txtWinLabel = (TextView) findViewById(R.id.txtWinLabel);
		    StringBuilder sb = new StringBuilder(txtWinLabel.getText().toString());
		    sb.append(getString(R.string.youGot)).append(maxPoint).append(" ").append(getPointsLabelText(maxPoint)).append('\n').append(m_info.pvp_name)
		      .append(getString(R.string.mp_hvost_nabral_)).append(minPoint).append(" ").append(getPointsLabelText(minPoint));
		    txtWinLabel.setText(sb.toString());
		}
	}
	
	/**
	 * Restarts single play on the same game's first screen with a ClearTopIntent.
	 */
	private void PlayAgainSingle() {
		Intent firstScreenIntent = new ClearTopIntent();
		// game_id is read after m_info.Clear(), so the screen chosen depends on what Clear leaves
		// in that field.
		m_info.Clear();
		firstScreenIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
		if (m_info.game_id == QwigraSettings.SERVER_ABRAKADABRA_ID)
		    firstScreenIntent.setClass(CommonGameResults.this, AbrFirstScreen.class);
		else if (m_info.game_id == QwigraSettings.SERVER_INTELLECTUS_ID)
			firstScreenIntent.setClass(CommonGameResults.this, IntFirstScreen.class);
		else if (m_info.game_id == QwigraSettings.SERVER_TAILS_ID)
			firstScreenIntent.setClass(CommonGameResults.this, TailsFirstScreen.class);
		else if (m_info.game_id == QwigraSettings.SERVER_TRIKLUCHENIE_ID)
			firstScreenIntent.setClass(CommonGameResults.this, TriklFirstScreen.class);
		else if (m_info.game_id == QwigraSettings.SERVER_ENIGMA_ID)
			firstScreenIntent.setClass(CommonGameResults.this, EniFirstScreen.class);
		startActivity(firstScreenIntent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	private void PlayAgainPvp() {
		final Intent multiplayerIntent = new ClearTopIntent();
		// Stored in a field because AcceptStateTask reuses it for invite checks, so the task
		// depends on this method having run.
		networkRequest = new NetworkRequest();
		  networkRequest.MPRestartPvpGame(m_info.user_id, m_info.pvp_id, this, new Response.Listener<JSONObject>() {
	 			@Override
				public void onResponse(JSONObject response) {
					try {
						mp_user_id = response.getJSONObject("data").getInt("mp_user_id");
						pvp_id = response.getJSONObject("data").getInt("pvp_id");
						if (pvp_id == 0) { //Если нет поединков, ждём приглашения, затем отправляем в онлайн-чат
							FragmentTransaction ft = getFragmentManager().beginTransaction();
				            // An earlier dialog with the same tag is removed in the same
				            // transaction, so a second waiting dialog is not stacked on it.
				            Fragment prev = getFragmentManager().findFragmentByTag(DialogWaitingInviteRestart.DIALOG_NAME);
				            if (prev != null) {
				                ft.remove(prev);
				            }
				            ft.addToBackStack(null);
				            
				            fragmentWaitInviteRestart = DialogWaitingInviteRestart.newInstance(mp_user_id, m_info.game_id);
				            fragmentWaitInviteRestart.show(ft, DialogWaitingInviteRestart.DIALOG_NAME);
				            // Back presses and outside taps do not close it.
				            fragmentWaitInviteRestart.setCancelable(false);
				            // On dismissal, polling stops and the player moves to the Multiplayer
				            // screen with m_info.
				            fragmentWaitInviteRestart.setOnDismiss(new DialogInviteReceived.OnDismissListener() {
								
								@Override
								public void onDismiss() {
									stopTimerInviteState();
								    multiplayerIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
								    multiplayerIntent.setClass(CommonGameResults.this, Multiplayer.class);
								    startActivity(multiplayerIntent);
								    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
								}
							});
				            // Polling starts only after the dialog exists, since each tick calls
				            // CountDown on it.
				            startTimerInviteState();
						} else { // Иначе - стартуем игру
							// The server has already paired a match, so the game starts at once
							// with the new pvp_id.
							m_info.pvp_id = pvp_id;
							QwigraSettings.StartPVPGame(m_info.game_id, m_info, CommonGameResults.this);
							overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
							stopTimerInviteState();
						}
					} catch (Exception e) {
				        Log.d("Test", e.getMessage());
					    onError(e);
					}
				}
	 		}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onError(error);
				}
	 		});
		  
		  // This runs as soon as the request is queued, before either callback, so the callbacks
		  // work on the cleared m_info.
		  m_info.Clear();
	}
	
	public void startTimerInviteState() {
	     // Cancelling first keeps at most one invite timer alive when this is called again.
	     stopTimerInviteState();
	     mTimerRestartState = new Timer();
	     mRunGameTaskRestartState = new AcceptStateTask();
	     mTimerRestartState.schedule(mRunGameTaskRestartState, TIMER_UPDATE_DELAY, TIMER_UPDATE_DELAY);
	}
    
    public void stopTimerInviteState() {
    	if (mTimerRestartState != null) {
	        // Replies to checks already sent can still arrive after cancel, which is why the reply
	        // handler tests mTimerRestartState.
	        mTimerRestartState.cancel();
	        mTimerRestartState = null;
    	}
    }
    
    public void dismissDialog(String dialogName) {
    	Log.d("Test", "dismissDialog " + dialogName);
    	// Looks the dialog up by tag and dismisses it if present; nothing happens when no fragment
    	// has that tag.
    	Fragment prev = getFragmentManager().findFragmentByTag(dialogName);
        if (prev != null) {
             DialogFragment df = (DialogFragment) prev;
             df.dismiss();
        }
    }
	
	private void onError(Exception error) {
		error.printStackTrace();
	}
	
	/**
	 * Invite-polling task. It runs on the Timer's thread, so its body is posted to the UI thread,
	 * where the dialog and intents are touched. Each tick either ends on the dialog's countdown or
	 * sends one invite-state check.
	 */
	class AcceptStateTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
	            public void run() {
	            	// CountDown returning true means the dialog has reached its end, so polling
	            	// stops without another request.
	            	if (fragmentWaitInviteRestart.CountDown()) {
	            		stopTimerInviteState(); //Дошли до конца и удалилось окно
	            	} else {
	            		networkRequest.MPCheckInviteState(mp_user_id, m_info.game_id, CommonGameResults.this, new Response.Listener<JSONObject>() {
							 @Override
							 public void onResponse(JSONObject response) {
								  try {
									  // The raw text is checked because an empty result comes as
									  // an array, which getJSONObject below cannot read.
									  String responseText = response.toString();
									  Log.d("TEST", "test="+responseText);
									  if(responseText.contains("\"data\":[]")) { // no pending invite
										  stopTimerInviteState();
										  dismissDialog(DialogWaitingInviteRestart.DIALOG_NAME);
									  }
									  else {
										  JSONObject data = response.getJSONObject("data");
										  if (data != null) {
											  int pvp_id = data.getInt("pvp_id");
											  // A positive pvp_id means an opponent accepted, so
											  // the PvP game starts right away, unless an earlier
											  // reply already started it and stopped the timer.
											  if (pvp_id > 0 && mTimerRestartState != null) {
												  m_info.pvp_id = pvp_id;
												  QwigraSettings.StartPVPGame(m_info.game_id, m_info, CommonGameResults.this);
												  overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
												  stopTimerInviteState();
											  }
										  }
									  }
								  } catch (Exception e) {
									  // Any parse failure closes the waiting dialog and ends
									  // polling.
									  Log.d("Test", "@"+e.getMessage());
									  dismissDialog(DialogWaitingInviteRestart.DIALOG_NAME);
									  stopTimerInviteState();
								  }
							 }
			            }, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								onError(error);
							}
					     });
	            	}
	            }
			});
		}
	}

	/**
	 * Only clears the flag; the wait loop notices on its next tick, up to one second later.
	 */
	public void StopTimer() {
		timerIsRunning = false;
	}

}
