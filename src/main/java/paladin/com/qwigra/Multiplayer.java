/*
 * Shows the other players of the current game and lets this player invite one of them or answer an
 * invite from one of them. In online mode a timer fetches the players every 10 seconds, and each
 * successful fetch restarts a 200 ms poll for incoming invitations, which opens a received-invite
 * dialog once per invite id. In offline mode that fetch stops and a search field queries players
 * by name instead; inviting from there also sends a push request. Sending an invite opens a
 * waiting dialog and a 200 ms poll of the invite's state, and a positive pvp_id from that poll
 * starts the match and stops all timers. The timers share networkRequest, m_info and the one user
 * list, and leaving by back or exit stops them and tells the server this player left.
 */
package paladin.com.qwigra;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paladin.com.qwigra.common.CommonGameActivity;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.DialogInviteReceived;
import paladin.com.qwigra.objects.DialogWaitingInviteResult;
import paladin.com.qwigra.objects.MultiplayerUser;
import paladin.com.qwigra.objects.ProgressHUD;
import paladin.com.qwigra.objects.UserGameInfo;


public class Multiplayer extends CommonGameActivity 
{
    /**
     * Binds each MultiplayerUser in the list to a row with a name and an invite button. It holds
     * the same list object the activity fills, so the activity changes rows by editing that list
     * and calling notifyDataSetChanged.
     */
    class MultiplayerslistAdapter extends RecyclerView.Adapter<MultiplayerslistAdapter.MultiplayerUserViewHolder>
    {
        /**
         * Looks up the card, name text and invite button once per inflated row_multiplayer view,
         * so later binds reuse them without searching the view again.
         */
        class MultiplayerUserViewHolder extends RecyclerView.ViewHolder
        {
            CardView cv;
            TextView txtMultiplayerUserName;
            Button btnMPInvitePlayer;

            MultiplayerUserViewHolder(View itemView)
            {
                super(itemView);
                cv = (CardView) itemView.findViewById(R.id.cv);
                txtMultiplayerUserName = (TextView) itemView.findViewById(R.id.txtMultiplayerUserName); 
                btnMPInvitePlayer = (Button) itemView.findViewById(R.id.btnMPInvitePlayer);

            }
        }

        private ArrayList<MultiplayerUser> Users_list = new ArrayList<>();
        private int VisibleRowsCount = 7;
        
        public MultiplayerslistAdapter(ArrayList<MultiplayerUser> objects) 
        {
            // Keeps the caller's list reference, replacing the empty list from the field
            // initializer, so later edits to MPUsers_list show up here.
            this.Users_list = objects;
        }
        
        /**
         * The push request has null listeners, so its result is ignored. The normal invite then
         * runs whatever the push did, so the waiting dialog and state poll follow as in online
         * mode.
         */
        private void InviteOfflineUser(final MultiplayerUser userInfo)
        {
            networkRequest.MPSendPush(m_info.user_id, userInfo.user_id, QwigraSettings.GetServerGameName(m_info.game_id), m_info.game_id, Multiplayer.this, null, null);
            InviteUser(m_info.user_id, userInfo, m_info.game_id);
        }
            
        
        /**
         * Stores the invited user before the request because InviteStateTask later copies its name
         * into m_info.pvp_name when the invite is accepted.
         */
        private void InviteUser(int user_id, final MultiplayerUser invitedUser, int game_id)
        {
            Log.d("Test", "InviteUser");
            m_InvitedUser = invitedUser;
            // The progress HUD stays up until one of the two listeners below dismisses it, and
            // each listener does that before anything else.
            final ProgressHUD mProgressHUD = ProgressHUD.show(Multiplayer.this, "Приглашаю", true,false,null);
            
            networkRequest.MPInviteUserToGame(user_id, invitedUser.user_id, game_id, Multiplayer.this, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try 
                    {
                        mProgressHUD.dismiss();
                        // Any reply that fails CheckErrorForSuccess is shown as "already invited".
                        // No waiting dialog opens and no poll starts.
                        if (!QwigraSettings.CheckErrorForSuccess(Multiplayer.this, response))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Multiplayer.this);
                            builder.setTitle("Ошибка")
                                    .setMessage("Пользователь уже приглашен. Попробуйте позже.")
                                    .setCancelable(true)
                                    .setNegativeButton("ОК",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else
                        {
                        	// Kept in the field rather than a local because every InviteStateTask
                        	// tick sends this id to ask how the invite stands.
                        	mp_user_id = response.getJSONObject("data").getInt("mp_user_id");

                            FragmentTransaction ft = getFragmentManager().beginTransaction();

                            // Removes a waiting dialog left from an earlier invite in the same
                            // transaction, so at most one stays under this tag.
                            Fragment prev = getFragmentManager().findFragmentByTag(DialogWaitingInviteResult.DIALOG_NAME);

                            if (prev != null) {
                                ft.remove(prev);
                            }
                            ft.addToBackStack(null);

                            fragmentWaitInviteResult = DialogWaitingInviteResult.newInstance(mp_user_id, m_info.game_id);
                            fragmentWaitInviteResult.show(ft, DialogWaitingInviteResult.DIALOG_NAME);
                            // Not cancelable, so the dialog closes only through its own dismiss
                            // path, which runs the listener set next.
                            fragmentWaitInviteResult.setCancelable(false);

                            // Dismissing the waiting dialog stops the state poll. onResume checks
                            // isAdded on this same field before it restarts that poll.
                            fragmentWaitInviteResult.setOnDismiss(new DialogInviteReceived.OnDismissListener() {
                                @Override
                                public void onDismiss() {

                                    stopTimerInviteState();
                                }
                            });

                            // Starts only after the dialog exists, since each tick calls CountDown
                            // on fragmentWaitInviteResult.
                            startTimerInviteState();
                            Log.d("tet", String.valueOf(mp_user_id));
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d("Test", e.getMessage());
                        // A reply without data or mp_user_id ends here. It is only logged and
                        // printed, and the HUD was already dismissed at the top of the try.
                        onError(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgressHUD.dismiss();
                    onError(error);
                }
            });        
        }
        
        @Override
        public MultiplayerUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
        {           
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_multiplayer, parent, false);
            MultiplayerUserViewHolder viewHolder = new MultiplayerUserViewHolder(v);

            return viewHolder;
        }
        
        @Override
        public void onBindViewHolder(MultiplayerUserViewHolder holder, int position)
        {
            // For a position at or past the list end, the holder keeps its previous text and click
            // listener.
            if (position < Users_list.size())
            {
                final MultiplayerUser userInfo = Users_list.get(position);
                holder.txtMultiplayerUserName.setText(userInfo.name);
                
                // A new listener is set on every bind, so a recycled holder invites the user it
                // shows now, not the one it showed before.
                holder.btnMPInvitePlayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        DoInvite(userInfo);
                    }
                });
            }
        }
        
        /**
         * The mode is read when the button is clicked, so the same row invites with or without a
         * push depending on the current mode.
         */
        private void DoInvite(MultiplayerUser userInfo)
        {
        	if (mOfflineMode)
        		InviteOfflineUser(userInfo);
        	else
        		InviteUser(m_info.user_id, userInfo, m_info.game_id);
        }
        
        @Override
        public int getItemCount() 
        {
            return Users_list.size();
        }
    }
	public MultiplayerslistAdapter MPUsersAdapter;
    private RecyclerView mListView;
    private TextView txtSearchMPUser;

    /**
     * The one list the adapter displays. The online poll and the offline search both clear and
     * refill it in place.
     */
    private ArrayList<MultiplayerUser> MPUsers_list = new ArrayList<MultiplayerUser>();

    private DialogInviteReceived fragmentInviteReceived = null;
    private DialogWaitingInviteResult fragmentWaitInviteResult = null;

    /**
     * A new instance is made on every users-list request in GetUsersList. Invites, searches and
     * both invitation polls use whichever instance the latest fetch created.
     */
    private NetworkRequest networkRequest;

    /**
     * Each timer runs its task on the Timer's own thread. Its stop method cancels it and sets the
     * field to null, so null means that poll is not running.
     */
    private Timer mTimerCheckInvitation;
    private CheckInvitationTask mCheckInvitationTask;

    private Timer mTimerInviteState;
    private InviteStateTask mRunGameTaskInviteState;
    
    private Timer mTimerGetUsers;
    private GetUsersTask mRunTaskGetUsers;
    
    /**
     * The server's id for the invite this player sent, set in InviteUser and polled by
     * InviteStateTask.
     */
    private int mp_user_id;
    private MultiplayerUser m_InvitedUser;
	
    /**
     * When false, the list comes from the 10-second online fetch. When true, it comes from the
     * name search and the fetch is stopped.
     */
    private boolean mOfflineMode = false;

    /**
     * Both invitation polls first fire after 200 ms and then every 200 ms.
     */
    private static final long TIMER_UPDATE_DELAY = 200;
    private static final long TIMER_GET_USERS_UPDATE_DELAY = 10000; // 10 sec

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Polls stop when the screen is hidden; onResume restarts the user list, which in turn
        // restarts the invitation poll, and the invite state poll while its dialog is open.
        stopTimerCheckInvitation();
    	stopTimerGetUsers();
    	stopTimerInviteState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    	startTimerGetUsers();
    	if (fragmentWaitInviteResult != null && fragmentWaitInviteResult.isAdded())
    		startTimerInviteState();
    }

    /**
     * The quit icon asks for confirmation and closes multiplayer only when the player accepts. The
     * back icon closes multiplayer and returns to the rules screen at once.
     */
    private void InitMultiplayerToolbar()
    {
        final Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_menu_multiplayer);
        setSupportActionBar(mActionBarToolbar);
        
        ImageView imgQuit = (ImageView) mActionBarToolbar.findViewById(R.id.imgQuit);
        imgQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShowExitDialog receives the listener that closes multiplayer, so nothing stops
                // or leaves unless the player accepts.
                ShowExitDialog(new DialogInviteReceived.OnAcceptListener() {
                    @Override
                    public void onAccept() {
                        OnCloseMultiplayer();
                    }
                });
            }
        });
        
        //реализация кнопки НАЗАД
        ImageView imgBack = (ImageView) mActionBarToolbar.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackToGameRules();
            } 
         });
    }
    
    private void BackToGameRules()
    {
    	//при переходе на другой класс всегда нужно закрыть мультиплеер
    	//то есть засетить онлайн в false и остановить таймеры
    	   	
    	OnCloseMultiplayer();    	
    	
    	// Passes the same m_info back to CommonGameBegin under UserGameInfo.DESCRIPTION, so that
    	// screen gets the current user and game ids.
    	Intent gameBeginIntent = new Intent();
        gameBeginIntent.setClass(Multiplayer.this, CommonGameBegin.class);
        gameBeginIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
        startActivity(gameBeginIntent);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

    /**
     * Stops every timer before the leave request, so no poll fires after the server drops this
     * player. The request has null listeners, so its outcome is ignored.
     */
    private void OnCloseMultiplayer() {
        //остановка всех таймеров        
        StopAllTimers();
        //выгрузка пользователя из БД
        networkRequest.MPOutOnline(m_info.user_id, m_info.game_id, Multiplayer.this, null, null);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_multiplayer);
        
        InitMultiplayerToolbar();
        
        // The fetch starts before the list view and adapter exist. Its first run is posted to the
        // UI queue from the Timer thread, so it runs after onCreate returns and MPUsersAdapter is
        // set.
        startTimerGetUsers();

        mListView = (RecyclerView) findViewById(R.id.lvMultiplayersList);
        txtSearchMPUser = (TextView) findViewById(R.id.txtSearchMPUser);
        // Returning false from the listener lets the editor's own handling of the Done action
        // still run.
        txtSearchMPUser.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtSearchMPUser.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) 
			{				
				return false;
			}
		});
        

        MPUsersAdapter = new MultiplayerslistAdapter(MPUsers_list);
        mListView.setAdapter(MPUsersAdapter);
        // Any touch on the list hides the keyboard. Returning false lets the list still scroll and
        // deliver clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
        
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mListView.setLayoutManager(llm);

        hideKeyboard();

        // Every text change calls onSearchMPUserChanged, including the setText("") calls made by
        // the two mode switches.
        txtSearchMPUser.addTextChangedListener(new TextWatcher() 
        {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
            	onSearchMPUserChanged(s);
            }
        });
    }
    
    /**
     * Uses the search field's window token to close the keyboard, whether or not that field
     * currently has focus.
     */
    private void hideKeyboard()
    {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearchMPUser.getWindowToken(), 0);
    }

    /**
     * Acts only in offline mode; typing while online does nothing. For example, "a" (length 1)
     * clears the list with no request, while "ab" sends FindUserByName and replaces the list with
     * the reply.
     */
    private void onSearchMPUserChanged(CharSequence s)
    {
    	if (mOfflineMode)
		{
			if (s.length() <= 1)
			{
				MPUsers_list.clear();
		        MPUsersAdapter.notifyDataSetChanged();
			}
			else
			{
				networkRequest.FindUserByName(Multiplayer.this,
						s.toString(),  
			       			 new Response.Listener<JSONObject>() {
			                 @Override  
			                 public void onResponse(JSONObject response) {
			                 	// Cleared before parsing, so a malformed reply leaves an empty
			                 	// list, which the catch block still pushes to the adapter.
			                 	MPUsers_list.clear();
			                 	
			                     try {

			                         JSONArray users = response.getJSONArray("data");
			                         for(int i=0;i<users.length();i++)
			                         {


			                         	// Each array element is read as a string and parsed by
			                         	// Gson into a MultiplayerUser. The entry with this
			                         	// player's own user_id is dropped, so a player never sees
			                         	// themself in the list.
			                         	String data = users.getString(i);
			                         	Gson gson = new Gson();
			                         	MultiplayerUser mpuser = gson.fromJson(data, MultiplayerUser.class);

			                         	if (mpuser.user_id != m_info.user_id){
			                         		MPUsers_list.add(mpuser);
			                         	}
			                         }

			                         MPUsersAdapter.notifyDataSetChanged();
			                     }
			                     catch (JSONException e) {
			                         e.printStackTrace();
			                         MPUsersAdapter.notifyDataSetChanged();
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
    }
    
    ////////////////////////////////////////////////////////
    //получение активных юзеров
    private void GetUsersList()
    {
        // Makes a fresh NetworkRequest before each fetch, and the other requests on this screen
        // reuse it afterwards.
        networkRequest = new NetworkRequest();
        networkRequest.MPGetUsersOnline(m_info.user_id, m_info.game_id,  this,  
            			 new Response.Listener<JSONObject>() 
		                 {  
		                 	@Override
		                 	public void onResponse(JSONObject response) 
		                 	{
		                 		try 
		                 		{
			                 		Log.d("Test", "MPGetUsersOnline");
			                 		// Only a reply that passes CheckErrorForSuccess replaces the
			                 		// list. Otherwise the old rows and the running invitation poll
			                 		// are left as they were.
			                 		if (QwigraSettings.CheckErrorForSuccess(Multiplayer.this, response))
			                 		{
			                 			MPUsers_list.clear();
			                         
			                         	JSONArray users = response.getJSONArray("data");
			                         	for(int i=0;i<users.length();i++)
			                         	{
				                         	String data = users.getString(i);
				                         	Gson gson = new Gson();
				                         	MultiplayerUser mpuser = gson.fromJson(data, MultiplayerUser.class);
				                         	
				                         	if (mpuser.user_id != m_info.user_id){
				                         		MPUsers_list.add(mpuser);
				                         	}
			                         	}

			                         	MPUsersAdapter.notifyDataSetChanged();
			                         	// The invitation poll starts only after a successful list
			                         	// fetch and is restarted on each one, about every 10
			                         	// seconds. startTimerCheckInvitation stops the old timer
			                         	// first, so only one poll runs.
			                         	startTimerCheckInvitation();
			                 		}
		                 		} 
		                 		catch (JSONException e) 
		                 		{
		                 			e.printStackTrace();
		                 		}
		                     
		                 	}
		             	}, 
		             	new Response.ErrorListener() 
		                {
							// Network errors are dropped here; the next tick 10 seconds later
							// simply fetches again.
							@Override
							public void onErrorResponse(VolleyError error)
							{		
							}
						});
    }

    //////////////////////////////Таймер опроса приглашений//////////////////////////////////
    class CheckInvitationTask extends TimerTask {

        /**
         * Runs on the Timer thread, so the work is posted to the UI thread. Requests, dialogs and
         * m_invites are then only touched on the main thread.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {                  
                    networkRequest.MPCheckForInvitation(m_info.user_id, m_info.game_id, Multiplayer.this, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try
                            {
                            	// The server marks "no invitation" with an empty data array. That
                            	// is caught by text because getJSONObject throws when data is an
                            	// array. An open received-invite dialog is closed in that case.
                            	if (response.toString().contains("\"data\":[]"))                            		
                            	{
                            		dismissDialog(DialogInviteReceived.DIALOG_NAME);
                            	}
                            	else
                            	{
                            		JSONObject data = response.getJSONObject("data");
                            		Log.d("Test", "MPCheckForInvitation");
	                            	if (data == null)
	                            	{
	                            		dismissDialog(DialogInviteReceived.DIALOG_NAME);
	                            	}                            		
	                            	else
	                            	{
	                            		// A local, so an incoming invite does not replace the id that
	                            		// the poll of this user's own invite sends.
	                            		final int mp_user_id = data.getInt("mp_user_id");
                            	
		                            	// A key in m_invites means this invite id was already
		                            	// shown, whatever its stored state (0 shown, 1 dismissed,
		                            	// 2 accepted). Only the key's presence is checked, so each
		                            	// id opens a dialog at most once per activity instance.
		                            	if (!m_invites.containsKey(mp_user_id))
		                            	{
		                            		String user_inv_name = data.getString("user_inv_name");
		
		                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
		                                    Fragment prev = getFragmentManager().findFragmentByTag(DialogInviteReceived.DIALOG_NAME);
		                                    // When a received-invite dialog is already open,
		                                    // nothing is shown and the new id is not recorded. It
		                                    // is picked up on a later tick after the open dialog
		                                    // closes.
		                                    if (prev == null) {
		                                        ft.addToBackStack(null);
		                                        fragmentInviteReceived = DialogInviteReceived.newInstance(mp_user_id, m_info.game_id, user_inv_name);
		                                        fragmentInviteReceived.show(ft, DialogInviteReceived.DIALOG_NAME);
		                                        fragmentInviteReceived.setCancelable(false);
		
		                                        fragmentInviteReceived.setOnDismiss(new DialogInviteReceived.OnDismissListener() {
		                                            @Override
		                                            public void onDismiss() {
		
		                                            	// The id is the one this dialog was shown for, so
		                                            	// an invite that arrived meanwhile is still shown.
		                                            	m_invites.put(mp_user_id, 1);
		                                            }
		                                        });
		
		                                        fragmentInviteReceived.setOnAccept(new DialogInviteReceived.OnAcceptListener() {
		                                            @Override
		                                            public void onAccept() {

		                                            	// Accepting records state 2 and stops all three
		                                            	// polls, so no further invitations or list fetches
		                                            	// arrive.
		                                            	m_invites.put(mp_user_id, 2);
		                                            	
		                                            	//остановить все таймеры
		                                            	StopAllTimers();
		                                            }
		                                        });
		                                        
		                                        // Recorded right after showing, so the next 200 ms
		                                        // tick for the same id does not open a second
		                                        // dialog.
		                                        m_invites.put(mp_user_id, 0);
		                                    }
		                            	}
	                            	}
                            	}
                            } 
                            catch (Exception e) 
                            {
                                Log.d("Exception", e.getMessage());
                                // Any parse or key failure closes the received-invite dialog.
                                dismissDialog(DialogInviteReceived.DIALOG_NAME);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                        	onError(error);
                        }
                    });
                }
            }); // .runOnUiThread

        } // .TimerTask.run()
    }// .TimerTask

    
    /**
     * Stops any running invitation poll first, so repeated calls from each list fetch replace the
     * timer rather than stack them.
     */
    public void startTimerCheckInvitation() 
    {
        //set a new Timer
    	stopTimerCheckInvitation();

        mTimerCheckInvitation = new Timer();
        mCheckInvitationTask = new CheckInvitationTask();
        mTimerCheckInvitation.schedule(mCheckInvitationTask, TIMER_UPDATE_DELAY, TIMER_UPDATE_DELAY);
    }
    
    /**
     * Casts whatever fragment holds the tag to DialogFragment and dismisses it. Does nothing when
     * no fragment has that tag.
     */
    public void dismissDialog(String dialogName)
    {
    	Log.d("Test", "dismissDialog " + dialogName);
        // Close any previous instances of the dialog.
        Fragment prev = getFragmentManager().findFragmentByTag(dialogName);
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }

    /**
     * Can be called when the poll is not running, since it only acts on a non-null timer.
     */
    public void stopTimerCheckInvitation()
    {
	    if (mTimerCheckInvitation != null) {
	        mTimerCheckInvitation.cancel();
	        mTimerCheckInvitation = null;
	    }    	
    }
    ///////////////////////////Таймер опроса состояния приглашения/////////////////////////////
    class InviteStateTask extends TimerTask
    {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the waiting dialog's CountDown returns true, the poll stops and no
                    // request is sent on that tick. Every restart of this timer comes after
                    // fragmentWaitInviteResult is set, from InviteUser or from onResume's isAdded
                    // check.
                    if (fragmentWaitInviteResult.CountDown())
                    {
                        stopTimerInviteState();                        
                    }
                    else
                    {
                        networkRequest.MPCheckInviteState(mp_user_id, m_info.game_id, Multiplayer.this, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try 
                                {
                                	// An empty data array means the server has no record of this
                                	// invite, so the poll stops and the waiting dialog closes.
                                	if (response.toString().contains("\"data\":[]"))
                                	{
                                		stopTimerInviteState();
                                		dismissDialog(DialogWaitingInviteResult.DIALOG_NAME);
                                	}
                                	else
                                	{
	                                    JSONObject data = response.getJSONObject("data");
	                                    if (data != null) 
	                                    {
	                                        int pvp_id = data.getInt("pvp_id");
	                                        Log.d("Test", "MPCheckInviteState " + String.valueOf(pvp_id));
	                                        // A positive pvp_id means the invited player accepted;
	                                        // zero or less keeps polling on the next tick. A reply
	                                        // that arrives after the timers stopped is ignored.
	                                        if (pvp_id > 0 && mTimerInviteState != null) 
	                                        {
	                                        	// The opponent's id comes from the reply. Their name
	                                        	// comes from m_InvitedUser, which InviteUser set
	                                        	// before sending the invite.
	                                        	m_info.pvp_id = pvp_id;
	                                        	m_info.pvp_name = m_InvitedUser.name;
	                                            QwigraSettings.StartPVPGame(m_info.game_id, m_info, Multiplayer.this );
	                                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	                                            
	                                            //остановить все таймеры
	                                            StopAllTimers();
	                                        }
	                                    }
                                	}
                                } 
                                catch (Exception e) 
                                {
                                	// Any failure to read pvp_id closes the waiting dialog and
                                	// stops polling. The player must invite again.
                                	Log.d("Test", e.getMessage());
                                	dismissDialog(DialogWaitingInviteResult.DIALOG_NAME);
                                	stopTimerInviteState();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) 
                            {
                            	onError(error);
                            }
                        });
                    }
                }
            }); // .runOnUiThread
            
        }
    }
    
    public void startTimerInviteState() 
    {
    	// Stops the previous state timer first, so a second invite or an onResume restart never
    	// leaves two polls running.
    	stopTimerInviteState();

        mTimerInviteState = new Timer();
        mRunGameTaskInviteState = new InviteStateTask();
        mTimerInviteState.schedule(mRunGameTaskInviteState, TIMER_UPDATE_DELAY, TIMER_UPDATE_DELAY );
    }
    
    public void stopTimerInviteState() {

	    if (mTimerInviteState != null){
	    	mTimerInviteState.cancel();
	    	mTimerInviteState = null;
	    }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    
    //////////////////////////////Таймер обновления списка приглашаемых юзеров//////////////////////////////////    
    class GetUsersTask extends TimerTask {

        @Override
        public void run() {
            // Posts GetUsersList to the UI thread, so the list and adapter are changed only on the
            // main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	GetUsersList();
                }
            });

        }
    }
    
    public void startTimerGetUsers() 
    {
    	Log.d("Test", "startTimerGetUsers");
    	//set a new Timer
    	stopTimerGetUsers();

        mTimerGetUsers = new Timer();
        mRunTaskGetUsers = new GetUsersTask();
        mTimerGetUsers.schedule(mRunTaskGetUsers, 0, TIMER_GET_USERS_UPDATE_DELAY);
    }
    
    public void stopTimerGetUsers() 
    {
	    if (mTimerGetUsers != null) {
	    	mTimerGetUsers.cancel();
	    	mTimerGetUsers = null;
	    }	    	    
    }
    /////////////////////////////////////////////////////////////////////////////////////////
    
    ///////////////////////////////Секция таймеров////////////////////////////////////////
      
    private void StopAllTimers()
    {
        // Each stop method does nothing when its timer is not running, so this is safe to call in
        // any state and in any order.
        stopTimerCheckInvitation();
        stopTimerGetUsers();        
        stopTimerInviteState();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
	public void onSetOnlineMode(View view) 
	{
		// setText fires the text watcher while mOfflineMode is still true, so the empty text
		// clears the list before the restarted online fetch refills it.
		txtSearchMPUser.setText("");
		txtSearchMPUser.setVisibility(View.GONE);
		mOfflineMode = false;
    	startTimerGetUsers();
    	hideKeyboard();
	}
	
	public void onSetOfflineMode(View view) 
	{
		// Stops the online fetch so its replies no longer overwrite search results. The invitation
		// poll keeps running until something else stops it.
		stopTimerGetUsers();
		
		txtSearchMPUser.setVisibility(View.VISIBLE);
		txtSearchMPUser.requestFocus();
		mOfflineMode = true;
		// Mode is already offline here, so the watcher sees empty text and clears the list. The
		// explicit call after it clears the list again.
		txtSearchMPUser.setText("");
		onSearchMPUserChanged(txtSearchMPUser.getText());
		showKeyboard();
	}
	
	
	private void showKeyboard()
	{
		InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(txtSearchMPUser, 0);
	}
        
    /**
     * Only prints the stack trace; the player sees no message.
     */
    private void onError(Exception error) {
    	error.printStackTrace();
	}
    
    /**
     * Maps an incoming invite id to its state: 0 when the dialog is shown, 1 on dismiss, 2 on
     * accept. A new activity instance starts with an empty map, so earlier invite ids can be shown
     * again.
     */
    Map<Integer, Integer> m_invites = new HashMap<Integer, Integer>();
}
