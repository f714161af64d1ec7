package com.velmelix.ExamStation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.ExamStationInfo;
import com.tormeza.model.ExamUserInfo;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import adapter.ExpandAdapter;

/**
 * Station display screen. It polls the next and current candidate, shows their schedule and names,
 * runs the exam and preparation chronometers, and calls candidates in by speech.
 */
public class NewMainActivity extends Activity {
	public static ExamStationInfo stationInfo;
	public static ExpandAdapter examConnection;
	public LinearLayout middlePanel;
	public LinearLayout footerLayout;
	public TextView headerText;
	public TextView endTimeText;
	public SharedPreferences prefs;
	public Activity activity;
	public String displayMode;
	public LinearLayout candidatePanel;
	public String examId;
	public String boundAddress;
	public String stationName;
	public String currentImageKey;
	public boolean autoAdvance;
	public long baseTime;
	public LinearLayout finishedLayout;
	public TextView titleText;
	public String serverHost;
	public long startTimeMillis;
	public String roomName;
	public long endTimeMillis;
	public String candidateId;
	public long pausedMillis;
	public Boolean chronoNeedsReset;
	public String nextStuUid;
	public Boolean hasBegun;
	public long durationMillis;
	public RelativeLayout rootLayout;
	public String unitCode;
	public TextView subjectText;
	public Timer countdownTimer;
	public TextView roomText;
	public TextView stateText;
	public LinearLayout contentLayout;
	public LinearLayout infoPanel;
	public ExamUserInfo userInfo = new ExamUserInfo();
	public int countdownStart=10;
	public int timeoutSeconds=30;
	public SimpleDateFormat dateFormat;
	public Boolean examStartedFlag;
	public Boolean beginFlag;
	public Boolean isFinished;
	public Boolean examinationFlag;
	public Boolean finishedFlag;
	public Boolean finishFlag;
	public boolean isPaused;
	public boolean stopRequested;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	
	 // Only a successful result for request code 123 is handled. The returned path is kept in both
	 // boundAddress and currentImageKey.
	 if (requestCode == 123 && resultCode == RESULT_OK) {
			
	        try {
	            Bundle bundle = data.getExtras();
	            boundAddress = bundle.getString("imagePath");
	            currentImageKey = bundle.getString("imagePath");
	           
	            Uri.parse(boundAddress);
	            // An empty path skips loading and upload. ExamType "1", "2" and "3" each pick a
	            // loader. Any other type uploads without loading, and roomChange is reset to "0"
	            // afterwards.
	            if (!boundAddress.equals("")) {
					if(stationInfo.ExamType!=null&&stationInfo.ExamType.equals("1")){
						loadUserInfo();
					}else if(stationInfo.ExamType!=null&&stationInfo.ExamType.equals("2")){
						Log.i("ghj", "Response4");
						loadUserInfo2();
					}else if(stationInfo.ExamType!=null&&stationInfo.ExamType.equals("3")){

						fetchUserInfo();
					}
					uploadPhoto();
					prefs.edit().putString("roomChange", "0").commit();
				}
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	}

	public final void loadUserInfo2() {

		Log.i("NewMainActivity", "GetUserInfoResponse: "+"11111111111111111111111111");
		String url=prefs.getString("ipPrefix","http://")+serverHost+"/AppDataInterface/ExamInfoShow.aspx/GetUserInfoSingleResponse";

		com.koushikdutta.ion.builder.Builders.Any.U request = (com.koushikdutta.ion.builder.Builders.Any.U) ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this)
				.load(url)).setBodyParameter("UnitCode",prefs.getString("companyName","osve"));

		((com.koushikdutta.ion.builder.Builders.Any.U) request.setBodyParameter("RoomName", roomName.substring(0,roomName.lastIndexOf("("))))
				.asJsonObject().setCallback( new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				Log.i("NewMainActivity", "GetUserInfoResponse: "+result);
				// On a network error the display keeps its previous state.
				if (e != null) {
					return;
				}

				SimpleDateFormat simpleDateFormat;
				Date systemDate, date2,date1;
				try {
					Gson gson = new Gson();
					Type typeToken = new TypeToken<ExamUserInfo>() {
					}.getType();
					// The whole userInfo is replaced on each response. Fields missing from the
					// JSON stay null, and the equals checks below expect them to be present.
					userInfo = gson.fromJson(result, typeToken);

					// Any result other than "1" clears every field, restarts the preparation
					// chronometer from zero and returns early. It also re-arms canEnter so the
					// next valid response restarts the exam chronometer.
					if (!userInfo.result.equals("1")){
						setCanEnter(NewMainActivity.this, Boolean.TRUE);
						getExamChronometer(NewMainActivity.this).stop();
						getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
						getPrepChronometer(NewMainActivity.this).start();
						getRemainingText(NewMainActivity.this).setText("");
						getDateText(NewMainActivity.this).setText("");
						getStationText(NewMainActivity.this).setText("");
						getStationCodeText(NewMainActivity.this).setText("");
						getExamNameText(NewMainActivity.this).setText("");
						getClockText(NewMainActivity.this).setText("");
						getSecondsText(NewMainActivity.this).setText("");
						getNoticeText(NewMainActivity.this).setText("");
						getHintText(NewMainActivity.this).setText("");
						getNameText(NewMainActivity.this).setText("");

						if (userInfo.UName==null||userInfo.UName.equals("")){
						getCountText(NewMainActivity.this).setText("站内考生考试结束");

						}
							return;


					}
					getRightLayout(NewMainActivity.this).setVisibility(View.GONE);
					getCenterLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
					getLeftLayout(NewMainActivity.this).setVisibility(View.VISIBLE);
					getPrepareLayout(NewMainActivity.this).setVisibility(View.GONE);
					getInfoLayout(NewMainActivity.this).setVisibility(View.GONE);

					if (!userInfo.UName.equals("")){
						String stationTime=userInfo.strStationExamTime;
						String stationScoreTime=userInfo.strStationScoreTime;
						// Exam time plus scoring time is shown as whole minutes when possible.
						// "10" and "2" give "12.0", shown as "12"; "10.5" and "2" give "12.5",
						// which keeps its decimal.
						String stationTimeData=String.valueOf(Double.parseDouble(stationTime)+Double.parseDouble(stationScoreTime));
						String stationFlagData=stationTimeData.substring(stationTimeData.lastIndexOf(".")+1,stationTimeData.length());
						if (stationFlagData.equals("0")){
							stationTimeData=stationTimeData.substring(0,stationTimeData.lastIndexOf("."));
						}
						getTotalText(NewMainActivity.this).setText("共"+ stationTimeData +"分钟");
					}


					// An empty next-candidate id hides the next-candidate views and marks
					// examStartedFlag.
					if (userInfo.NextStuUID.equals("")){
						getClockText(NewMainActivity.this).setVisibility(View.GONE);
						getSecondsText(NewMainActivity.this).setVisibility(View.GONE);
						getCandidateText(NewMainActivity.this).setVisibility(View.GONE);
						getExamNameText(NewMainActivity.this).setVisibility(View.GONE);
						examStartedFlag=true;
					}else{
						getClockText(NewMainActivity.this).setVisibility(View.VISIBLE);
						getSecondsText(NewMainActivity.this).setVisibility(View.VISIBLE);
						getCandidateText(NewMainActivity.this).setVisibility(View.VISIBLE);
						getExamNameText(NewMainActivity.this).setVisibility(View.VISIBLE);
						getElapsedText(NewMainActivity.this).setText(userInfo.NextStuNextStationName);
					}

					// Only a present but empty next start time shows the current candidate's name
					// and number here. A null value skips this block.
					if (userInfo.NextStuStartTime!=null&&userInfo.NextStuStartTime.equals("")){
						getRemainingText(NewMainActivity.this).setText("");
						getDateText(NewMainActivity.this).setText("");
						getStationText(NewMainActivity.this).setText("");
						getStationCodeText(NewMainActivity.this).setText("");
						getHintText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName, "UTF-8"));
						getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber,"UTF-8"));
					}

					simpleDateFormat=new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
					if(!userInfo.NextStuStartTime.equals("")) {
						userInfo.NextStuEndTime.equals("");
					}
					// These parses run after the display is already updated, so an empty time
					// string ends the handler here. Everything below is skipped and the catch
					// takes over.
					date1 = simpleDateFormat.parse( userInfo.NextStuStartTime );
					date2 = simpleDateFormat.parse( userInfo.NextStuEndTime );
					systemDate=simpleDateFormat.parse(userInfo.strSystemTime);
					// 本场考试时长
					durationMillis =date2.getTime()-date1.getTime();
					Log.i("NewMainActivity","endTime"+userInfo.NextStuEndTime+"sysTime"+userInfo.strSystemTime+"startTime"+userInfo.NextStuStartTime);
				   // If the server clock is at or past the next start, the ready label replaces
				   // the countdown. Otherwise, when a current candidate name exists, baseTime is
				   // set to the milliseconds left until that start.
				   if(systemDate.getTime()>=date1.getTime()) {
					   Log.i("NewMainActivity", "系统时间大于开始考试时间");
					   getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
					   getClockText(NewMainActivity.this).setText("准备进站");
					   getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
					   getSecondsText(NewMainActivity.this).setText("准备进站");
					   if (getExamChronometer(NewMainActivity.this) != null) {
						   getExamChronometer(NewMainActivity.this).stop();
					   }
				   }
				   else if (systemDate.getTime() < date1.getTime()&&!userInfo.TrueName.equals("")){
					   Log.i("NewMainActivity", "系统时间小于开始考试时间");
					   if (getExamChronometer(NewMainActivity.this) != null) {
						   getExamChronometer(NewMainActivity.this).start();
					   }

					   baseTime =date1.getTime()- systemDate.getTime();

					   long diff =baseTime;
					   long len2=diff / 1000;


					   // Splits whole seconds into zero-padded parts. For 3,725,000 ms that is
					   // 3725 s, giving "01", "02" and "05". Hours of 100 or more stay unpadded.
					   long hours=len2/3600;
					   long minutes=(len2%3600)/60;
					   long second=(len2%3600)%60;
					   String aaa=String.valueOf(hours).length()==1?"0"+String.valueOf(hours):String.valueOf(hours);
					   String bbb=String.valueOf(minutes).length()==1?"0"+String.valueOf(minutes):String.valueOf(minutes);
					   String ccc=String.valueOf(second).length()==1?"0"+String.valueOf(second):String.valueOf(second);
					   Log.i("sij", "onCompleted2--"+aaa+"小时"+bbb+"分"+ccc+"秒");
					   Log.i("sij", "onCompleted2--" + baseTime);
					   Log.i("haimeidao", "" + baseTime);
				   }

					// Pos "0" separates an empty station from one whose candidate has already
					// finished.
					if (userInfo.UName==null||userInfo.UName.equals("")){
						if (userInfo.Pos.equals("0")){
							getCountText(NewMainActivity.this).setText("站内无考生");
						}else {
							getCountText(NewMainActivity.this).setText("站内考生考试结束");
						}
					}

					long len=durationMillis;
					// Breaks the exam duration into units. For 5,400,000 ms that is day 0, hour 1,
					// min 30, s 0, shown as "1小时30分00秒". A duration of a day or more, or of zero,
					// matches no branch and leaves the text unchanged.
					long day = len / (24 * 60 * 60 * 1000);
					long hour = (len / (60 * 60 * 1000) - day * 24);
					long min = ((len / (60 * 1000)) - day * 24 * 60 - hour * 60);
					long s = (len / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
					if (hour != 0 && day == 0){
						if (s==0){
							getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(hour + "小时" + min +"分00秒","UTF-8"));
						}else {
							getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(hour + "小时" + min +"分"+s+"秒","UTF-8"));
						}
					}else if(hour==0&&min!=0){
						if (s==0){
							getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(min +"分00秒","UTF-8"));
						}else {
							getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(min +"分"+s+"秒","UTF-8"));
						}
					}else if(min==0&&s!=0){
							getExamNameText(NewMainActivity.this).setText(URLDecoder.decode(s+"秒","UTF-8"));
						}

					long timeDifference = date2.getTime() - date1.getTime();
					Log.i("lastTime", String.valueOf(timeDifference));
					long len3 = timeDifference;
					long day3 = len3 / (24 * 60 * 60 * 1000);
					long hour3 = (len3 / (60 * 60 * 1000) - day3 * 24);
					long min3 = ((len3 / (60 * 1000)) - day3 * 24 * 60 - hour3 * 60);
					long s3 = (len3 / 1000 - day3 * 24 * 60 * 60 - hour3 * 60 * 60 - min3 * 60);
					System.out.println(day3 + "天" + hour3 + "小时" + min3 + "分" + s3 + "秒");

					// An empty UName means no candidate is in the station. The next candidate is
					// shown as the one to call, and hasBegun is true. Otherwise the current
					// candidate stays on screen and hasBegun is false.
					if (userInfo.UName.equals("")){
						getStationCodeText(NewMainActivity.this).setText("("+URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8")+")");
						getNoticeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuNextStationName, "UTF-8"));
						getHintText(NewMainActivity.this).setText("");
						nextStuUid=userInfo.NextStuUID;
						hasBegun =true;
						getCandidateText(NewMainActivity.this).setVisibility(View.VISIBLE);
						// Mode "0" shows and announces the candidate by name. Mode "1" masks the
						// name with "******" and announces by exam number. Any other mode leaves
						// these fields as they were.
						if (displayMode!=null&&displayMode.equals("0")){
							getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName,"UTF-8"));
							getDateText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName,"UTF-8"));
							candidateId=URLDecoder.decode(userInfo.NextTrueName,"UTF-8");
							// The next user name is shown only when examId is "0"; any other value
							// masks it.
							if (examId!=null&&examId.equals("0")) {
								getNameText(NewMainActivity.this).setText("");
								getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName, "UTF-8"));
							}else{
								getNameText(NewMainActivity.this).setText("");
								getStationText(NewMainActivity.this).setText("******");
							}
						}else if (displayMode!=null&&displayMode.equals("1")){
							getRemainingText(NewMainActivity.this).setText("******");
							getDateText(NewMainActivity.this).setText("");
							candidateId=URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8");
							getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextUName, "UTF-8"));
							getNameText(NewMainActivity.this).setText("");
						}
					}else{
						hasBegun =false;
						getStationText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8"));
						getStationCodeText(NewMainActivity.this).setText("("+URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8")+")");
						getNoticeText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextStuNextStationName, "UTF-8"));
						getNameText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.StuExamNumber,"UTF-8"));
						nextStuUid=userInfo.NextStuUID;
						if (displayMode!=null&&displayMode.equals("0")){
								candidateId=URLDecoder.decode(userInfo.NextTrueName, "UTF-8");
								getHintText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.TrueName, "UTF-8"));
								getRemainingText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));
								getDateText(NewMainActivity.this).setText(URLDecoder.decode(userInfo.NextTrueName, "UTF-8"));

						}else if (displayMode!=null&&displayMode.equals("1")){
							candidateId=URLDecoder.decode(userInfo.NextStuExamNumber, "UTF-8");
							if (!candidateId.equals("")) {
								getRemainingText(NewMainActivity.this).setText("******");
								getDateText(NewMainActivity.this).setText("");
							}else{
								getRemainingText(NewMainActivity.this).setText("");
								getDateText(NewMainActivity.this).setText("");
							}
							getHintText(NewMainActivity.this).setText("******");
						}
					}
					if (stationInfo!=null&&stationInfo.EsName!=null) {
						getTimerText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName, "UTF-8"));
						getStatusText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.EsName +"  ("+stationInfo.RoomName+")", "UTF-8"));
						stationName=URLDecoder.decode(stationInfo.EsName, "UTF-8");
						getScoreText(NewMainActivity.this).setText("房间号："+URLDecoder.decode(stationInfo.RoomName, "UTF-8").trim());
						if (stationInfo.IsRandomQues.equals("1")) {
							if (userInfo.NextStuSubject!=null){
								getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
							}else{
								getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
							}

						}else{
							getCandidateText(NewMainActivity.this).setText(URLDecoder.decode(stationInfo.Curriculum, "UTF-8"));
						}
					}

					Log.i("longExpend", String.valueOf(baseTime));
					// getCanEnter works as a one-shot latch. The exam chronometer restarts from
					// zero only on the first good response after a reset. Both the non-"1" result
					// path and the catch set it back to TRUE.
					if (getCanEnter(NewMainActivity.this)){
						getExamChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
						getExamChronometer(NewMainActivity.this).start();
						setCanEnter(NewMainActivity.this, Boolean.FALSE);
					}
					getPrepChronometer(NewMainActivity.this).stop();

					// Each announcement flag is used once and then cleared, so later responses do
					// not repeat the prompt. QUEUE_FLUSH cuts off any speech still playing.
					if (beginFlag) {

						if (displayMode != null && displayMode.equals("0")) {
							getSpeech(NewMainActivity.this);
						}else if (displayMode != null && displayMode.equals("1")) {
							getSpeech(NewMainActivity.this);
						}
						beginFlag=false;
					}

					if (isFinished){
						if (displayMode!=null&&displayMode.equals("0")){
							String voiceContent = candidateId+"考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}
						}else if(displayMode!=null&&displayMode.equals("1")){
							String voiceContent = "学号或工号为"+candidateId+"的考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}

						}
						isFinished=false;
					}
					if (examinationFlag){
						String voiceContent;
						if (displayMode!=null&&displayMode.equals("0")){
							voiceContent = candidateId+"考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								// This flag speaks the call sentence twice in a row.
								getSpeech(NewMainActivity.this).speak(voiceContent+voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}
						}else if(displayMode!=null&&displayMode.equals("1")){
							voiceContent = "学号或工号为"+candidateId+"的考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent+voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}
						}
						examinationFlag=false;
					}
					if (finishedFlag){
						if (displayMode!=null&&displayMode.equals("0")){
							String voiceContent = candidateId+"考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}
						}else if(displayMode!=null&&displayMode.equals("1")){
							String voiceContent = "学号或工号为"+candidateId+"的考生请进入考站。";
							if(getSpeech(NewMainActivity.this) !=null) {
								getSpeech(NewMainActivity.this).speak(voiceContent, TextToSpeech.QUEUE_FLUSH, null);
							}
						}
						finishedFlag=false;
					}
					if (finishFlag){
						if (displayMode!=null&&displayMode.equals("0")){
							getSpeech(NewMainActivity.this);
						}else if(displayMode!=null&&displayMode.equals("1")){
							getSpeech(NewMainActivity.this);
						}
						finishFlag=false;
					}
					// An empty end-of-stay time shows the ready label and zeroes baseTime.
					// Otherwise baseTime becomes the milliseconds from server time to that end,
					// and is negative once it has passed.
					if (userInfo.StuEndTime.equals("")){
						getClockText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
						getClockText(NewMainActivity.this).setText("准备进站");
						getSecondsText(NewMainActivity.this).setTextColor(getApplicationContext().getResources().getColor(2131034387));
						getSecondsText(NewMainActivity.this).setText("准备进站");
						baseTime =0;
					}else{
						if (getExamChronometer(NewMainActivity.this) != null) {
							getExamChronometer(NewMainActivity.this).start();
						}
						Date date3;
						date3 = simpleDateFormat.parse( userInfo.StuEndTime );
						baseTime =date3.getTime()-systemDate.getTime();
						long diff2 =baseTime;
						long len2=diff2 / 1000;


						long hours2=len2/3600;
						long minutes2=(len2%3600)/60;
						long second2=(len2%3600)%60;
						String aaa2=String.valueOf(hours2).length()==1?"0"+String.valueOf(hours2):String.valueOf(hours2);
						String bbb2=String.valueOf(minutes2).length()==1?"0"+String.valueOf(minutes2):String.valueOf(minutes2);
						String ccc2=String.valueOf(second2).length()==1?"0"+String.valueOf(second2):String.valueOf(second2);
						Log.i("sij", "onCompleted3--"+aaa2+"小时"+bbb2+"分"+ccc2+"秒");
					}
				} catch (Exception error) {
					setCanEnter(NewMainActivity.this, Boolean.TRUE);
					// The catch tells the empty-schedule case apart by the exception text. An
					// empty start, end or end-of-stay time reaches SimpleDateFormat.parse and
					// throws "Unparseable date: """. Then the exam chronometer keeps running or is
					// restarted instead of being stopped. Changing the date handling above changes
					// which branch runs.
					if (getExamChronometer(NewMainActivity.this) != null&&!error.toString().contains("java.text.ParseException: Unparseable date: \"\"")) {
						getExamChronometer(NewMainActivity.this).stop();
					}else if (error.toString().contains("java.text.ParseException: Unparseable date: \"\"")){
						if (userInfo.UName==null||userInfo.UName.equals("")){
							getCountText(NewMainActivity.this).setText("站内考生考试结束");
						}
						if (getCanEnter(NewMainActivity.this)){
							getExamChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
							getExamChronometer(NewMainActivity.this).start();
							setCanEnter(NewMainActivity.this, Boolean.FALSE);
						}
					}
					if (getPrepChronometer(NewMainActivity.this) == null) {
						getPrepChronometer(NewMainActivity.this).setBase(SystemClock.elapsedRealtime());
						getPrepChronometer(NewMainActivity.this).start();
					}
					System.out.println(error);
				}

			}
		});

	}
	/**
	 * Parses an "HH:mm:ss" clock into milliseconds on the epoch date in the device time zone. A
	 * parse failure returns 0, never null, so the result depends on the time zone and failure
	 * cannot be told apart from a clock that maps to 0.
	 */
	public Long parseClockMillis(String clock) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "HH:mm:ss" );
		Date date;
		try {
			date = simpleDateFormat.parse( clock );
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		return date != null ? date.getTime() : 0L;
	}

}
