/*
 * Shows the logged-in user's profile: a header with name, avatar, gender icon, signature and
 * counts, and a pull-to-refresh grid that switches between the user's own albums and their
 * favourites. Each tab has its own item list and its own ListPageDO paging object, and currentPage
 * picks which list the one shared adapter shows. Request callbacks append a page to a list and
 * then post a UI update to the main thread, but only while the matching tab is selected. The view
 * is inflated once and cached, so both lists are first loaded at that first inflation, while user
 * details are fetched again on every onResume.
 */
package com.caltenia.yingji.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.caltenia.yingji.Constant;
import com.caltenia.yingji.DialogHelper;
import com.caltenia.yingji.LoginUtil;
import com.caltenia.yingji.R;
import com.caltenia.yingji.activitys.DetailActivity;
import com.caltenia.yingji.activitys.FollowersListActivity;
import com.caltenia.yingji.activitys.FriendListActivity;
import com.caltenia.yingji.activitys.InfoEditActivity;
import com.caltenia.yingji.activitys.SettingActivity;
import com.caltenia.yingji.adapter.MineFilmAdapter;
import com.caltenia.yingji.domain.ListPageDO;
import com.caltenia.yingji.domain.MainItem;
import com.caltenia.yingji.domain.UserInfo;
import com.caltenia.yingji.utils.JsonParser;
import com.yang.util.Blur;
import com.yang.util.net.LoadManager;
import com.yang.util.net.OnRequestListener;
import com.yang.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.Random;

/**
 * 我的影集
 *
 */
public class Fragment_mine extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener ,RadioGroup.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener2<GridView>,AdapterView.OnItemLongClickListener{

	private ImageView mIv_mine_headbg;
	private RoundAngleImageView mCiv_mine_topavatar;
	private LinearLayout mInner_ll_mine_name;
	private TextView mTv_mine_topname;
	private ImageView mIv_mine_gender_icon;
	private TextView mTv_mine_topsign;
	private Button mBtn_mine_editinfo;
	private ImageButton mIbtn_mine_setting;
	private RadioGroup mRadioGroup_mine;
	private RadioButton mRabtn_mine_film;
	private RadioButton mRabtn_mine_fav;
	private Button mBtn_mine_watchCount;
	private Button mBtn_mine_fansCount;
	private PullToRefreshGridView mGridview_mine;
	private RelativeLayout mRl_mine_top;
	/**
	 * Set in onCreate from LoginUtil.isLogin and replaced by each successful loadUserDetail; its
	 * user id goes into the user_id and token of every request.
	 */
	private UserInfo mUserInfo;
	LinearLayout layout_mine_empty;
	private View contentView;
	
	
	/**
	 * Items from every page loaded so far are appended here. It is cleared when a page is fetched
	 * with next_id at or below zero, on a first-page NoDataErr, or by deleteYingji when at most
	 * one item remains.
	 */
	private ArrayList<MainItem> mMyYingjiList = new ArrayList<MainItem>();
	private ArrayList<MainItem> mFavList = new ArrayList<MainItem>();
	/**
	 * Paging state for the album tab: next_id is the cursor sent with the next request and
	 * errorcode is the last server error. After a non-empty page, the whole object is replaced by
	 * the one parsed from that response.
	 */
	ListPageDO myYingJiPageDO = new ListPageDO();
	ListPageDO myFavPageDO = new ListPageDO();
	int currentPage = 0;//标签页 默认是0 表示 我发布的影集 ；1表示 收藏
	private LinearLayout loadingLayout;
	private TextView loadingText;
	
	
	/**
	 * Resets the cursor so the reload counts as a first page, which clears the old items before
	 * new ones are added. It does nothing while the fragment has no activity.
	 */
	public void refreshMyList(){
		if(getActivity()!=null){
			myYingJiPageDO.setNext_id(0);
			loadMyYingji();
		}
		
	}
	
	
	/**
	 * Same as refreshMyList, but for the favourites tab.
	 */
	public void refreshMyFav(){
		if(getActivity()!=null){
			myFavPageDO.setNext_id(0);
			loadMyFav();
		}
		
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfo = LoginUtil.getInstance().isLogin();
	}
	  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  // Later calls detach the cached view by clearing its old parent and return it as it is,
		  // so bindViews, bindData and the first loads run once per fragment instance.
		  if (contentView == null) {
			  contentView = inflater.inflate(R.layout.fragment_mine, null);
			  bindViews();
			  bindData();
			   //默认初始化加载我发布的影集和收藏
				loadMyYingji();
				loadMyFav();
			} else {
				ViewGroup vgp = (ViewGroup) contentView.getParent();
				if (vgp != null)
					vgp.removeAllViews();
			}
			
			return contentView;
	}
		@Override
	public void onResume() {
		 loadUserDetail();//加载用户信息。每次进入Tab都刷新。
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Must run after inflation and before bindData, which uses the grid, the radio buttons and the
	 * header views found here.
	 */
	private void bindViews() {
		mRl_mine_top = (RelativeLayout)contentView.findViewById(R.id.rl_mine_top);
		mIv_mine_headbg = (ImageView)contentView.findViewById(R.id.iv_mine_headbg);
		mCiv_mine_topavatar = (RoundAngleImageView)contentView.findViewById(R.id.civ_mine_topavatar);
		mInner_ll_mine_name = (LinearLayout)contentView.findViewById(R.id.inner_ll_mine_name);
		mTv_mine_topname = (TextView)contentView.findViewById(R.id.tv_mine_topname);
		mIv_mine_gender_icon = (ImageView)contentView.findViewById(R.id.iv_mine_gender_icon);
		mTv_mine_topsign = (TextView)contentView.findViewById(R.id.tv_mine_topsign);
		mBtn_mine_editinfo = (Button)contentView.findViewById(R.id.btn_mine_editinfo);
		mBtn_mine_editinfo.setOnClickListener(this);
		mIbtn_mine_setting = (ImageButton)contentView.findViewById(R.id.ibtn_mine_setting);
		mIbtn_mine_setting.setOnClickListener(this);
		mRadioGroup_mine = (RadioGroup)contentView.findViewById(R.id.radioGroup_mine);
		mRabtn_mine_film = (RadioButton)contentView.findViewById(R.id.rabtn_mine_film);
		mRabtn_mine_fav = (RadioButton)contentView.findViewById(R.id.rabtn_mine_fav);
		mBtn_mine_watchCount = (Button)contentView.findViewById(R.id.btn_mine_watchCount);
		mBtn_mine_watchCount.setOnClickListener(this);
		mBtn_mine_fansCount = (Button)contentView.findViewById(R.id.btn_mine_fansCount);
		mBtn_mine_fansCount.setOnClickListener(this);
		mGridview_mine = (PullToRefreshGridView)contentView.findViewById(R.id.gridview_mine);
		layout_mine_empty = (LinearLayout)contentView.findViewById(R.id.layout_mine_empty);
		mRadioGroup_mine.setOnCheckedChangeListener(this);
		loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading_mine);
		loadingText = (TextView) contentView.findViewById(R.id.gcenter_greneral_loadingtext);
		loadingText.setOnClickListener(this);
	}
	
	/**
	 * Ten header backgrounds; bindData picks one with nextInt(10), which matches this array's
	 * length.
	 */
	int[] headImgs = {R.drawable.head1,R.drawable.head2,R.drawable.head3,R.drawable.head4,R.drawable.head5,
			R.drawable.head6,R.drawable.head7,R.drawable.head8,R.drawable.head9,R.drawable.head10};
	
	MineFilmAdapter myFilmAdapter;
	/**
	 * Wires the single adapter and the click and long-click listeners to the grid, fills the
	 * header, and enables pulling in both directions: down reloads the first page and up fetches
	 * the next one.
	 */
	void bindData() {
		
		
		myFilmAdapter = new MineFilmAdapter(getActivity());
		mGridview_mine.setAdapter(myFilmAdapter);
		mGridview_mine.setOnItemClickListener(this);
		mGridview_mine.getRefreshableView().setOnItemLongClickListener(this);
		((RadioButton)contentView.findViewById(R.id.rabtn_mine_film)).setChecked(true);
		
		refreshUserInfo();
	  
		mGridview_mine.setOnRefreshListener(this);//刷新监听器
        mGridview_mine.setMode(PullToRefreshBase.Mode.BOTH);
        mGridview_mine.getLoadingLayoutProxy().setLoadingDrawable(getActivity().getResources().getDrawable(R.drawable.ll_loading_outside));
        
        //初始化背景图
        Random random = new Random(System.currentTimeMillis());
		// nextInt(10) returns 0 to 9, so the index always lies inside headImgs.
		final Bitmap srcBmp = BitmapFactory.decodeResource(getResources(), headImgs[random.nextInt(10)]);
			 
		if (srcBmp != null) {
			// The blur runs on a worker thread, and its result is posted back with runOnUiThread
			// because views may only be changed on the main thread.
			new Thread(new Runnable() {
				public void run() {
					
					// Radius 12. The source bitmap is recycled right after this call, so only the
					// blurred copy may be used from then on.
					final  Bitmap bmp = Blur.fastblur(getActivity(), srcBmp, 12);
					srcBmp.recycle();
					if(bmp!=null){
						// The fragment may have been detached while the blur ran, so there may be
						// no activity left to post to.
						if(getActivity()!=null){
							getActivity().runOnUiThread(new Runnable(){
								public void run() {
									mIv_mine_headbg.setImageBitmap(bmp);
									}
								});
						}
					}
					
				}
			}).start();

		}
		 
	        
         
	}
	
	/**
	 * Copies the current mUserInfo into the header. Appending "" turns a null name or description
	 * into the text "null". Gender "m" shows the male icon and any other value shows the female
	 * one. Each count sits above its label on a second line; for example, a count of 12 shows "12"
	 * and then "影片".
	 */
	void refreshUserInfo(){
		mTv_mine_topname.setText(mUserInfo.getUsername() + "");
		Glide.with(this).load(mUserInfo.getUser_image_url()).into(mCiv_mine_topavatar);
		
		if(mUserInfo.getUser_gender().equals("m")){
			mIv_mine_gender_icon.setImageResource(R.drawable.common_male);
		}else{
			mIv_mine_gender_icon.setImageResource(R.drawable.common_female);

		}
		mTv_mine_topsign.setText(mUserInfo.getUser_description() + "");
		mRabtn_mine_film.setText(mUserInfo.getYingjis_count() + "\n影片");
		mRabtn_mine_fav.setText(mUserInfo.getFavourites_count() + "\n收藏");
		mBtn_mine_watchCount.setText(mUserInfo.getUser_friends_count() + "\n关注");
		mBtn_mine_fansCount.setText(mUserInfo.getUser_followers_count() + "\n粉丝");
	}

	
	/**
	 * Stops the pull animation, shows the empty placeholder when the list has no items, hides the
	 * loading overlay and hands mMyYingjiList to the adapter. currentPage is checked again inside
	 * the Runnable because the tab can change before the posted code runs.
	 */
	void refreshYingJiList(){
		
			if(getActivity()!=null&&currentPage==0){
				getActivity().runOnUiThread(new Runnable(){
					public void run() {
						mGridview_mine.onRefreshComplete();
						if(currentPage==0){
							if(mMyYingjiList!=null&&mMyYingjiList.size()>0){
								layout_mine_empty.setVisibility(View.INVISIBLE);
							}else{
								layout_mine_empty.setVisibility(View.VISIBLE);
							}
							loadingLayout.setVisibility(View.INVISIBLE);
							myFilmAdapter.setData(mMyYingjiList);
						}
						
					}
				});
			
		}
	}
	
	/**
	 * Handles album loads that end without new items. A NoDataErr on the first page (next_id at or
	 * below zero) empties the list and shows the placeholder, while on later pages it only shows a
	 * "no more" toast. Any other code shows the load-failed text when nothing is listed yet, and a
	 * toast otherwise.
	 */
	void onLoadYingJiListFail(){

	
		if(getActivity()!=null&&currentPage==0){
			getActivity().runOnUiThread(new Runnable(){
				public void run() {
					mGridview_mine.onRefreshComplete();
				
					if(myYingJiPageDO.getErrorcode()==Constant.ErrCode.NoDataErr){
						if(myYingJiPageDO.getNext_id()<=0){//第一页
							mMyYingjiList.clear();
							// This posts a second Runnable that applies the now-empty list.
							refreshYingJiList();
						}else{
							Toast.makeText(getActivity(), "没有更多了",Toast.LENGTH_SHORT).show();
						}
					}else{
						 if(mMyYingjiList.size()<=0){
							 loadingText.setText(R.string.str_yang_loadfailed);
						 }else{
							 Toast.makeText(getActivity(), "加载失败",Toast.LENGTH_SHORT).show();
						 }
						 
						 
					}
					
				}
			});
		
	}
	
	
	}
	
	/**
	 * Same steps as refreshYingJiList, for the favourites tab; it runs only while currentPage is
	 * 1.
	 */
	void refreshFavList(){
		
		if(getActivity()!=null&&currentPage==1){
			getActivity().runOnUiThread(new Runnable(){
				public void run() {
					mGridview_mine.onRefreshComplete();
					if(currentPage==1){
						if(mFavList!=null&&mFavList.size()>0){
							layout_mine_empty.setVisibility(View.INVISIBLE);
						}else{
							layout_mine_empty.setVisibility(View.VISIBLE);
						}
						
						myFilmAdapter.setData(mFavList);
						loadingLayout.setVisibility(View.INVISIBLE);
					}
					
				}
			});
		
	}
}

	/**
	 * Same branches as onLoadYingJiListFail, using myFavPageDO and mFavList.
	 */
	void onLoadFavListFail(){ 

	
		if(getActivity()!=null&&currentPage==1){
			getActivity().runOnUiThread(new Runnable(){
				public void run() {
					mGridview_mine.onRefreshComplete();
				
					if(myFavPageDO.getErrorcode()==Constant.ErrCode.NoDataErr){
						if(myFavPageDO.getNext_id()<=0){//第一页
							mFavList.clear();
							refreshFavList();
						}else{
							Toast.makeText(getActivity(), "没有更多了",Toast.LENGTH_SHORT).show();
						}
					}else{
						 if(mFavList.size()<=0){
							 loadingText.setText(R.string.str_yang_loadfailed);
						 }else{
							 Toast.makeText(getActivity(), "加载失败",Toast.LENGTH_SHORT).show();
						 }
						 
					}
					
				}
			});
		
	}
	
	}
	
	
	/**
	 * On success, replaces mUserInfo and redraws the header; on failure the old header stays.
	 */
	void loadUserDetail() {
		LoginUtil.getInstance().requestDetailUserInfo(new LoginUtil.LoginListener(){
			public void onLoginResult(boolean isSuccess, UserInfo userinfo) {
				if(isSuccess){
					mUserInfo = userinfo;
					refreshUserInfo();
				}
			}});
	}
	
	//加载影集详情 user_yingji_list
	void loadMyYingji(){
		// Requests one page of 20 albums starting at the cursor in myYingJiPageDO. des_user_id is
		// set to the user's own id, so the list holds the user's own albums.
		RequestParams params = new RequestParams();
		// Timestamp in whole seconds; for example, 12345678 ms becomes "12345". The same string
		// goes into both the token and the timestamp parameter.
		String ts = "" + (System.currentTimeMillis()/1000);
		String token = Constant.getToken(mUserInfo.getUserid()+"",ts);

		params.put("user_id",""+mUserInfo.getUserid());
		params.put("token",token);
		params.put("timestamp",ts);
		params.put("next_id",myYingJiPageDO.getNext_id()+"");
		params.put("perpage","20");
		
		params.put("des_user_id",""+mUserInfo.getUserid());//我自己的ID
		
		// The parameters go into the URL as a query string and the request is sent as a GET.
		LoadManager.request(Constant.userYingJiListUrl+"?"+params.toString(), null, new OnRequestListener(){
			public void onRequestFinish(boolean ret, final String data) {
				Log.e("-->get my yingji =", data+"");
				
				try {
					// Either parse may throw. An exception skips to onLoadYingJiListFail and
					// leaves errorcode as it was.
					ListPageDO tempDO = JsonParser.parsePageDO(data);
					// The server error is copied into the paging object so the fail handler can
					// tell NoDataErr from other errors. The cursor is kept, so a retry asks for
					// the same page.
					if(tempDO.getErrorcode()!=0){
						myYingJiPageDO.setErrorcode(tempDO.getErrorcode());
					}else{
						// A network failure or an empty page must not be read as an earlier error.
						myYingJiPageDO.setErrorcode(0);
						ArrayList<MainItem> itemList = JsonParser.parseMainList(data);
						if(itemList==null||itemList.size()<=0){
							//请求失败处理
						}else{
							
							// This checks the old cursor before tempDO replaces it. After a
							// pull-down sets next_id to 0, the list is cleared and refilled; after
							// a pull-up, existing items stay and the new ones are appended.
							if(myYingJiPageDO.getNext_id()<=0){//第一页
								mMyYingjiList.clear();
				             }
							// Adopting the parsed object moves the cursor to the next_id carried
							// in this response.
							myYingJiPageDO = tempDO;
							mMyYingjiList.addAll(itemList);
							refreshYingJiList();
							// This return is the only path that skips the fail handler below.
							return;
			             }
						
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on a server error, an empty or null item list, or an exception.
				onLoadYingJiListFail();
				}}, "get",true,false);
	}
	
	//加载 收藏影集详情 user_favourites_list
		void loadMyFav(){
			// Same flow as loadMyYingji, but against the favourites URL with myFavPageDO and
			// mFavList, and without des_user_id.
			RequestParams params = new RequestParams();
			String ts = "" + (System.currentTimeMillis()/1000);
			String token = Constant.getToken(mUserInfo.getUserid()+"",ts);

			params.put("user_id",""+mUserInfo.getUserid());
			params.put("token",token);
			params.put("timestamp",ts);
			params.put("next_id",myFavPageDO.getNext_id()+"");
			params.put("perpage","20");
			
			
			LoadManager.request(Constant.userFavListUrl+"?"+params.toString(), null, new OnRequestListener(){
				public void onRequestFinish(boolean ret, final String data) {
					Log.e("-->get my fav =", data+"");
					
					try {
						ListPageDO tempDO = JsonParser.parsePageDO(data);
						if(tempDO.getErrorcode()!=0){
							myFavPageDO.setErrorcode(tempDO.getErrorcode());
						}else{
							// A network failure or an empty page must not be read as an earlier error.
							myFavPageDO.setErrorcode(0);
							ArrayList<MainItem> itemList = JsonParser.parseMainList(data);
							if(itemList==null||itemList.size()<=0){
								//请求失败处理
							}else{
								
								if(myFavPageDO.getNext_id()<=0){//第一页
									mFavList.clear();
					             }
								myFavPageDO = tempDO;
								mFavList.addAll(itemList);
								refreshFavList();
								return;
				             }
							
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					onLoadFavListFail();
					}}, "get",true,false);
		}
		
	
	@Override
	public void onClick(View v) {
		// Each button id opens its own screen. The following list and the follower list also
		// receive mUserInfo as the "userInfo" extra.
		final int vid = v.getId();
		if(vid == R.id.btn_mine_editinfo){
			Intent intent = new Intent(getActivity(), InfoEditActivity.class);
			startActivity(intent);
		}
		if(vid == R.id.btn_mine_watchCount){
			Intent intent = new Intent(getActivity(), FriendListActivity.class);
			intent.putExtra("userInfo", mUserInfo);
			getActivity().startActivity(intent);
		}
		if(vid == R.id.btn_mine_fansCount){
			Intent intent = new Intent(getActivity(), FollowersListActivity.class);
			intent.putExtra("userInfo", mUserInfo);
			getActivity().startActivity(intent);
		}
		if(vid == R.id.ibtn_mine_setting){
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the adapter view, so this works for whichever list the shared
		// adapter holds at the moment.
		MainItem item = (MainItem) parent.getItemAtPosition(position);
		if (item != null) {
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("item", item); 
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if(currentPage==1){//收藏页不支持长按
			return false;
		}
		final MainItem item = (MainItem) parent.getItemAtPosition(position);
		if (item != null) {

			// The tapped option is identified by its view tag: 0 opens the detail screen, 1
			// deletes the album, and 2 only closes the popup.
			DialogHelper.showPopupWindow(getActivity(), new String[]{"查看详情","删除","取消"}, new View.OnClickListener(){
				public void onClick(View v) {
					final String vtag = v.getTag().toString();
					if(Integer.valueOf(vtag)==0){//查看
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("item", item); 
						startActivity(intent);
					}
					if(Integer.valueOf(vtag)==1){
						deleteYingji(item.getId());
					}
					if(Integer.valueOf(vtag)==2){}
					
				}}, parent);
			
			// Returning true consumes the long press, so no normal item click is delivered for it.
			return true;
		}
		return false;
	}
	
	
	/**
	 * Sends a delete for the album id, signed the same way as the list requests. On success it
	 * resets the album cursor, reloads the first page and fetches user details again so the header
	 * counts update.
	 */
	private void deleteYingji(String id) {
		RequestParams params = new RequestParams();
		
		String ts = "" + (System.currentTimeMillis()/1000);
		String token = Constant.getToken(mUserInfo.getUserid()+"",ts);

		params.put("user_id",""+mUserInfo.getUserid());
		params.put("token",token);
		params.put("timestamp",ts);
		params.put("id",id);
		
		LoadManager.request(Constant.delete_yingjiUrl+"?"+params.toString(), null, new OnRequestListener(){
			public void onRequestFinish(boolean ret, final String data) {
				Log.e("-->deleteYingji =", data+"");
				if(getActivity()!=null){
					ListPageDO tempDO = new ListPageDO();
					try {
						tempDO = JsonParser.parsePageDO(data);
						if(tempDO.getErrorcode()==0){
							Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
							myYingJiPageDO.setNext_id(0);
							// Clearing up front keeps the deleted last item from staying on screen
							// if the reload returns no items without a NoDataErr, because only a
							// non-empty page or a first-page NoDataErr clears the list.
							if(mMyYingjiList!=null&&mMyYingjiList.size()<=1){//如果只有一项，就清空
								mMyYingjiList.clear();
							}
							loadMyYingji();
							loadUserDetail();//获取用户详情
							return;
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached on a non-zero errorcode or an exception. After an exception, tempDO
					// is still the ListPageDO created above, so the message comes from that
					// object.
					Toast.makeText(getActivity(), "删除失败："+tempDO.getMessage(), Toast.LENGTH_SHORT).show();
					
				}
				
		}}, "get",true,false);
		
		
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching tabs only swaps which cached list the adapter shows; no request is sent.
		switch (checkedId) {
		case R.id.rabtn_mine_film:
			currentPage = 0;
			refreshYingJiList();
			break;
		case R.id.rabtn_mine_fav:{
			currentPage = 1;
			refreshFavList();
		}
		}
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// A pull-down resets the current tab's cursor, so the response is treated as a first page
		// and replaces that tab's list. User details are reloaded too, so the header counts stay
		// current.
		if(currentPage==0){
			myYingJiPageDO.setNext_id(0);
			loadMyYingji();
		}else{
			myFavPageDO.setNext_id(0);
			loadMyFav();
		}
			
		loadUserDetail();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// A pull-up keeps the cursor where the last non-empty page left it, so the request fetches
		// the page after it.
		if(currentPage==0){
			loadMyYingji();
		}else{
			loadMyFav();
		}
	}
	
}
