/*
 * Parses one block-content JSON object and stores it as a single content row through DatabaseUtil,
 * all from the constructor. The constructor records the parent block id, the order position and
 * whether the caller already holds a database transaction, then passes non-blank JSON to
 * parseData. parseData reads the top-level identity fields, an optional link that is also saved as
 * a header, the required display object and an optional highlight, then writes everything in one
 * setContetData call. Competition-typed content is also passed to JsonUtil, and parse errors are
 * logged rather than thrown.
 */
package com.norvarix.android.util.json;

import com.norvarix.android.util.Constants;
import com.norvarix.android.util.DatabaseUtil;
import com.norvarix.android.util.Logs;
import com.norvarix.android.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockContentJsonUtil {	
	
	private final String DENSITY_KEY 			= "density";
	private final String HREF_KEY 				= "href";
	private final String HIGHLIGHT_KEY 			= "hilight";
	private final String SUMMARY_KEY 			= "summary";
	private final String SOURCE_ICON_KEY 		= "source_icon";
	private final String SOCIAL_ICON_KEY   		= "social_icon";
	private final String TIMESTAMP_KEY   		= "time_stamp";
	private final String BACKGROUND_COLOR_KEY	= "background_color";
	private final String BACKGROUND_IMAGE_KEY   = "background_image";
	private final String SOURCE_KEY 			= "source";
	private final String LIVE_KEY 				= "live";
	private final String FOOTER_TITLE_KEY 		= "footer_title";
	private final String FOOTER_SUBTITLE_KEY 	= "footer_subtitle";
	private final String IMAGE_KEY 				= "image";
	
	private final String DISPLAY_KEY 			= ":display";
	private final String LINK_KEY 				= "link";
	private final String TITLE_KEY 				= "title";
	
	/**
	 * These three keys are read at the top level and again inside the nested link, display and
	 * highlight objects.
	 */
	private final String SELF_KEY 				= ":self";
	private final String TYPE_KEY 				= ":type";
	private final String UID_KEY 				= ":uid";
	
	private final String NAME_KEY 				= "name";
	private final String STYLE_KEY = "style";
	
	
	/**
	 * Passed unchanged to setContetData so the stored row is tied to its parent block and its
	 * position within it.
	 */
	private String vBlockContentId 	= null;
	private int	   iOrderId			= -1;

	/**
	 * When true, the caller has begun the transaction and will end it, so parseData neither begins
	 * nor ends one.
	 */
	private boolean inTransaction = false;
	
	public BlockContentJsonUtil(String json, boolean inTransaction, String vBlockContentId, int iOrderId) {
		this.inTransaction = inTransaction;
		this.vBlockContentId = vBlockContentId;
		this.iOrderId = iOrderId;
		// Null or whitespace-only JSON skips parsing entirely, so no row is written and no
		// transaction is opened.
		if(json != null && json.trim().length() > 0)
		{
			parseData(json);
		}
	}
	
	private void parseData(String json) {

		DatabaseUtil databaseUtil = DatabaseUtil.getInstance();
		
		try {
			if(!inTransaction)
			{
				Logs.show("begin ------------------------------------SectionJsonUtil ");
				databaseUtil.getWritabeDatabase().beginTransaction();
			}
				
			JSONObject jsonObject = new JSONObject(json);
			
			// getString throws when :type, :uid or name is missing, which jumps to the catch and
			// stores nothing; optString for :self yields an empty string instead.
			String 	vContentType	= jsonObject.getString(TYPE_KEY);			
			String 	vContentId 		= jsonObject.getString(UID_KEY);
			String 	vContentUrl 	= jsonObject.optString(SELF_KEY);
			String 	vName			= jsonObject.getString(NAME_KEY);
			
			JSONObject linkJsonObject = jsonObject.optJSONObject(LINK_KEY);
			
			String 	vLinkUrl 	= "";
			String 	vLinkType 	= "";
			
			// The link is optional, but when present both its :self and :type must exist.
			if(linkJsonObject != null)
			{
				vLinkUrl	= linkJsonObject.getString(SELF_KEY);
				vLinkType	= linkJsonObject.getString(TYPE_KEY);
			
				databaseUtil.setHeader(vLinkUrl, vLinkType, false);
			}
			
			
			
			
			// :display is required; without it the whole parse aborts before any row is written.
			JSONObject displayJsonObject = jsonObject.getJSONObject(DISPLAY_KEY);
			
			
			String 	vDisplayUrl 		= displayJsonObject.optString(SELF_KEY);
			String 	vDisplayType 		= displayJsonObject.getString(TYPE_KEY);
			String 	vTitle 				= displayJsonObject.optString(TITLE_KEY);
			String 	vSummary 			= displayJsonObject.optString(SUMMARY_KEY);
			String 	vFooterTitle 		= displayJsonObject.optString(FOOTER_TITLE_KEY);
			String 	vFooterSubtitle 	= displayJsonObject.optString(FOOTER_SUBTITLE_KEY);
			String 	vTimeStamp 			= displayJsonObject.optString(TIMESTAMP_KEY);
			String	vBackgroundColor	= displayJsonObject.optString(BACKGROUND_COLOR_KEY);
			String	vSource				= displayJsonObject.optString(SOURCE_KEY);
			
			
			// The live flag is stored as an integer: 1 when live is true, otherwise 0.
			int	iLive=0;
			
			if(displayJsonObject.optBoolean(LIVE_KEY))
				iLive = 1;
				
			String  vBackgroundImage			= displayJsonObject.optString(BACKGROUND_IMAGE_KEY);
			String 	vImage 				= displayJsonObject.optString(IMAGE_KEY);
			String 	vSourceIcon			= displayJsonObject.optString(SOURCE_ICON_KEY);
			String 	vSocialIcon			= displayJsonObject.optString(SOCIAL_ICON_KEY);
			
			// When an image key holds an array of density variants, the href whose density matches
			// Constants.DENSITY replaces the string read above. Each entry needs both density and
			// href. The loop doesn't break, so with two matching entries the second href is kept.
			JSONArray background_jArr = displayJsonObject.optJSONArray(BACKGROUND_IMAGE_KEY);
			if (background_jArr != null) {    
				for (int i=0;i<background_jArr.length();i++){
					JSONObject logo_jObj = background_jArr.getJSONObject(i)  ;
					if (Constants.DENSITY.equalsIgnoreCase(logo_jObj.getString(DENSITY_KEY)))
						vBackgroundImage = logo_jObj.getString(HREF_KEY);

	       		}                
			}

			JSONArray image_jArr = displayJsonObject.optJSONArray(IMAGE_KEY);
			if (image_jArr != null) {    
				for (int i=0;i<image_jArr.length();i++){
					JSONObject logo_jObj = image_jArr.getJSONObject(i)  ;
					if (Constants.DENSITY.equalsIgnoreCase(logo_jObj.getString(DENSITY_KEY)))
						vImage = logo_jObj.getString(HREF_KEY);

	       		}                
			}

			JSONArray source_jArr = displayJsonObject.optJSONArray(SOURCE_ICON_KEY);
			if (source_jArr != null) {    
				for (int i=0;i<source_jArr.length();i++){
					JSONObject logo_jObj = source_jArr.getJSONObject(i)  ;
					if (Constants.DENSITY.equalsIgnoreCase(logo_jObj.getString(DENSITY_KEY)))
						vSourceIcon = logo_jObj.getString(HREF_KEY);

	       		}                
			}

			JSONArray social_jArr = displayJsonObject.optJSONArray(SOCIAL_ICON_KEY);
			if (social_jArr != null) {    
				for (int i=0;i<social_jArr.length();i++){
					JSONObject logo_jObj = social_jArr.getJSONObject(i)  ;
					if (Constants.DENSITY.equalsIgnoreCase(logo_jObj.getString(DENSITY_KEY)))
						vSocialIcon = logo_jObj.getString(HREF_KEY);
	       		}                
			}

			
			
			
			JSONObject highLightJsonObject = displayJsonObject.optJSONObject(HIGHLIGHT_KEY);

			String 	vHighlightUrl	= "";
			String 	vHighlightType	= "";
			String 	vHighLightId 	= "";
			
			// The highlight is optional; when present, its :uid, :type and :self are all required,
			// and its URL is passed to getContestsData.
			if(highLightJsonObject != null)
			{
				vHighLightId 	= highLightJsonObject.getString(UID_KEY);
				vHighlightType	= highLightJsonObject.getString(TYPE_KEY);
				vHighlightUrl	= highLightJsonObject.getString(SELF_KEY);
				
				new Util().getContestsData(vHighlightUrl, null);
			}

			
			// For competition content, the whole object is re-serialised and also parsed by
			// JsonUtil in addition to being stored below.
			if(vContentType.equalsIgnoreCase("application/vnd.playup.sport.competition+json"))
			{
				JsonUtil jsonUtil = new JsonUtil();
				jsonUtil.parse(new StringBuffer(jsonObject.toString()), 41, true);
				
				
				
			}
			
			// Absent optional fields reach the database as empty strings.
			databaseUtil.setContetData(vBlockContentId,vContentId, vContentType, vContentUrl, vName, vDisplayUrl, vDisplayType, vLinkUrl, vLinkType, vImage,vFooterTitle, vFooterSubtitle, iLive, vBackgroundColor, vBackgroundImage, vSummary, vTitle, vSource, vSourceIcon, vSocialIcon, vTimeStamp, vHighlightUrl, vHighlightType, vHighLightId, iOrderId);
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so the constructor returns normally and the
			// caller cannot tell whether a row was stored.
			Logs.show(e);
		}finally{
			
			// Only a transaction that parseData began itself is closed here.
			if(!inTransaction)
			{
				databaseUtil.getWritabeDatabase().setTransactionSuccessful();
				databaseUtil.getWritabeDatabase().endTransaction();
				Logs.show("end ------------------------------------SectionJsonUtil ");
			}
		}
	}
}
