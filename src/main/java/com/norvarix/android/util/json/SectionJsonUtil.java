/*
 * Turns one section JSON response into database rows through the DatabaseUtil singleton, with all
 * the work done inside the constructor. The constructor stores its flags and competition id, then
 * calls parseData. parseData opens a transaction unless the caller already holds one, and may
 * first drop tables. It then writes the section header and data, records each block item as a
 * feature or a tile, and replaces that item's content rows. Each content entry is filtered by
 * display type and link type, has its per-density image URLs resolved, may trigger highlight
 * contest loading or competition parsing, and is written with setContetData.
 */
package com.norvarix.android.util.json;

import com.norvarix.android.util.Constants;
import com.norvarix.android.util.DatabaseUtil;
import com.norvarix.android.util.Logs;
import com.norvarix.android.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * This class contains method for storing sections response from server into
 * database.
 *
 */
public class SectionJsonUtil {

	/**
	 * Keys inside each entry of an image array; the entry whose density matches Constants.DENSITY
	 * supplies its href.
	 */
	private final String IMAGE_URL_KEY_density = "density";
	private final String IMAGE_URL_KEY_href = "href";

	/**
	 * Optional keys read from each content item's display object; every read uses opt methods, so
	 * a missing key gives an empty string or false instead of an exception.
	 */
	private final String DISPLAY_HIGHLIGHT = "hilight";
	private final String DISPLAY_SUMMARY = "summary";
	private final String DISPLAY_SOURCE_ICON = "source_icon";
	private final String DISPLAY_SOCIAL_ICON = "social_icon";
	private final String DISPLAY_TIME_STAMP = "time_stamp";
	private final String DISPLAY_BACKGROUND_COLOR = "background_color";
	private final String DISPLAY_BACKGROUND_IMAGE = "background_image";
	private final String DISPLAY_SOURCE = "source";
	private final String DISPLAY_LIVE = "live";
	private final String DISPLAY_FOOTER_TITLE = "footer_title";
	private final String DISPLAY_FOOTER_SUBTITLE = "footer_subtitle";
	private final String DISPLAY_IMAGE = "image";

	/**
	 * Keys of the section, block, item and content objects; the getString, getInt and
	 * getJSONObject lookups on these throw when the key is absent, which ends the whole parse.
	 */
	private final String KEY_DISPLAY = ":display";
	private final String KEY_BLOCKS = "blocks";
	private final String KEY_LINK = "link";
	private final String KEY_TOTAL_COUNT = "total_count";
	private final String KEY_TITLE = "title";
	private final String KEY_SELF = ":self";
	private final String KEY_TYPE = ":type";
	private final String KEY_UID = ":uid";
	private final String KEY_ITEMS = "items";
	/**
	 * When true, parseData never begins, marks successful or ends a transaction, so the caller's
	 * transaction decides whether the writes are kept.
	 */
	private boolean inTransaction = false;

	/**
	 * Only a non-null value with non-whitespace text triggers updateSectionId with the parsed
	 * section uid.
	 */
	private String vCompetitionId= null;

	/**
	 *
	 * @param data
	 *            section JSON response, parsed when not null
	 * @param inTransaction
	 *            true if the caller already holds a database transaction
	 * @param isFromGeoTag
	 *            this will be true if loading started by GPS
	 * @param vCompetitionId
	 *            competition whose section id is updated, if not empty
	 */
	public SectionJsonUtil(String data, boolean inTransaction,
			boolean isFromGeoTag, String vCompetitionId) {
		// The fields are set before parseData because it reads all three; a null data string
		// leaves the database untouched.
		this.inTransaction = inTransaction;
		this.isFromGeoTag = isFromGeoTag;
		this.vCompetitionId = vCompetitionId;
		if (data != null) {
			parseData(data);
		}
	}

	private void parseData(String data) {
		DatabaseUtil dbUtil = DatabaseUtil.getInstance();
		// beginTransaction here pairs with setTransactionSuccessful after the loop and
		// endTransaction in finally, so the whole section commits or rolls back as one unit.
		if (!inTransaction)
			dbUtil.getWritabeDatabase().beginTransaction();

		try {

			// The tables are dropped inside the transaction, so a failed parse restores them along
			// with everything else.
			if (isFromGeoTag) {

				// while loading data from GPS first delete previous data
				dbUtil.dropTables();
			}

			JSONObject jsonObj = new JSONObject(data);
			String vSectionUrl = jsonObj.getString(KEY_SELF);
            String vSectionId = jsonObj.getString(KEY_UID);

            // The section's own URL and type are recorded as a header before any block data is
            // written.
            DatabaseUtil.getInstance().setHeader(vSectionUrl,
                    jsonObj.getString(KEY_TYPE),false);

            if(vCompetitionId!=null&&
                    vCompetitionId.trim().length()>0){
                dbUtil.updateSectionId(vCompetitionId, vSectionId);
            }

			String title = jsonObj.getString(KEY_TITLE);

			JSONObject blocks = jsonObj.getJSONObject(KEY_BLOCKS);
			String vBlockId = blocks.getString(KEY_UID);
			// The block total count is stored as given and is not checked against the length of
			// the items array.
			int iBlockCount = blocks.getInt(KEY_TOTAL_COUNT);

			// Old block content for this section is removed before the new section data is
			// written, so parsing the same section again replaces its rows instead of adding to
			// them.
			dbUtil.deleteSectionBlockContent(vSectionId);

			dbUtil.setSectionData(vSectionId, vSectionUrl, vBlockId,
					iBlockCount, title);

			JSONArray blockItems = blocks.getJSONArray(KEY_ITEMS);

			// Each block item is treated as a feature or a tile; a style matching neither,
			// ignoring case, leaves vBlockContentId empty, and that item's content is still
			// deleted and stored under the empty id.
			for (int i = 0; i < blockItems.length(); i++) {
				JSONObject itemObj = blockItems.getJSONObject(i);

				final String style = itemObj.getString("style");
				String vBlockContentId = "";

				if (style.equalsIgnoreCase("feature")) {
					String vBlockFeatureId = itemObj.getString(KEY_UID);
					int iBlockFeaturesCount = itemObj.getInt(KEY_TOTAL_COUNT);

					dbUtil.setBlockFeature(vBlockId, vBlockFeatureId,
							iBlockFeaturesCount);
					vBlockContentId = vBlockFeatureId;
				} else if (style.equalsIgnoreCase("tile")) {
					String vBlockTileId = itemObj.getString(KEY_UID);
					int iBlockTilesCount = itemObj.getInt(KEY_TOTAL_COUNT);

					dbUtil.setBlockTile(vBlockId, vBlockTileId, iBlockTilesCount);
					vBlockContentId = vBlockTileId;
				}

				JSONArray contentArray = itemObj.getJSONArray(KEY_ITEMS);

				// delete previous content
				dbUtil.deleteBockContent(vBlockContentId);

				// Items are walked from last to first, but each keeps its array index as order id;
				// for three items the rows are written with order ids 2, 1, 0 in that sequence.
				for (int iOrderId = contentArray.length() - 1; iOrderId >= 0; iOrderId--) {

					JSONObject content = contentArray.getJSONObject(iOrderId);

					JSONObject display = content.getJSONObject(KEY_DISPLAY);
					String vDisplayUrl = display.optString(KEY_SELF);
					String vDisplayType = display.getString(KEY_TYPE);



					// Content whose display type is not in the accepted feature or tile list is
					// skipped with no write at all; the comparison ignores case.
					if (vDisplayType != null
							&& (vDisplayType
									.equalsIgnoreCase(FEATURE_VIDEO_TIMESTAMP)
									|| vDisplayType
											.equalsIgnoreCase(TILE_TIMESTAMP)
									|| vDisplayType
											.equalsIgnoreCase(TILE_SOLID)
									|| vDisplayType
											.equalsIgnoreCase(TILE_PHOTO)
									|| vDisplayType
											.equalsIgnoreCase(TILE_HEADLINE)
									|| vDisplayType
											.equalsIgnoreCase(TILE_VIDEO)
									|| vDisplayType
											.equalsIgnoreCase(FEATURE_HIGHLIGHT)
									|| vDisplayType
											.equalsIgnoreCase(FEATURE_TIMESTAMP)
									|| vDisplayType
											.equalsIgnoreCase(FEATURE_PHOTO)
									|| vDisplayType
											.equalsIgnoreCase(FEATURE_VIDEO_TIMESTAMP)
									|| vDisplayType
											.equalsIgnoreCase(FEATURE_IMAGE) || vDisplayType
										.equalsIgnoreCase(FEATURE_VIDEO))) {

					
					String vContentType = content.getString(KEY_TYPE);
					String vContentId = content.getString(KEY_UID);
					String vContentUrl = content.optString(KEY_SELF);
					String vName = content.getString("name");

					// The link is optional: without it the link URL and type stay empty and the
					// content is still stored, while with it the type must be in the accepted list
					// below.
					JSONObject link = content.optJSONObject(KEY_LINK);
					String vLinkUrl = "";
					String vLinkType = "";

					if (link != null) {
						vLinkUrl = link.getString(KEY_SELF);
						vLinkType = link.getString(KEY_TYPE);

						// An accepted link type is recorded as a header, and section links are
						// also passed to setLinkData; any other type reaches continue, which drops
						// this content item and moves on to the next lower index.
						if (vLinkType
								.equalsIgnoreCase("application/vnd.playup.conversation+json")
								|| vLinkType
										.equalsIgnoreCase("application/vnd.playup.my.lobby+json")
								|| vLinkType
										.equalsIgnoreCase("application/vnd.playup.sport.sports+json")
								|| vLinkType
										.equalsIgnoreCase("application/vnd.playup.section+json")
								|| vLinkType
										.equalsIgnoreCase("text/html")
								|| vLinkType.equalsIgnoreCase("video/mp4")
								|| vLinkType
										.equalsIgnoreCase("application/vnd.playup.sport.competition+json")
								|| vLinkType
										.equalsIgnoreCase("application/vnd.playup.contest.lobby+json")
								|| vLinkType
										.equalsIgnoreCase("application/vnd.playup.sport.season+json")) {

							dbUtil.setHeader(vLinkUrl, vLinkType,false);
							
							if(vLinkType
									.equalsIgnoreCase("application/vnd.playup.section+json")){
								dbUtil.setLinkData(vLinkUrl);
							}

						} else {
							continue;
						}

					}

					String vTitle = display.optString(KEY_TITLE);
					String vSummary = display.optString(DISPLAY_SUMMARY);
					String vFooterTitle = display
							.optString(DISPLAY_FOOTER_TITLE);
					String vFooterSubtitle = display
							.optString(DISPLAY_FOOTER_SUBTITLE);
					String vTimeStamp = display.optString(DISPLAY_TIME_STAMP);

					String vBackgroundColor = display
							.optString(DISPLAY_BACKGROUND_COLOR);
					String vSource = display.optString(DISPLAY_SOURCE);
					// optBoolean returns false when the key is missing or not a boolean, so iLive
					// is 1 only for a true value.
					int iLive = display.optBoolean(DISPLAY_LIVE) !=false?1:0;

					// These plain reads give a starting value; when the same key holds an array,
					// the loops below replace it with a density-matched href.
					String vBackgroundImage = display
							.optString(DISPLAY_BACKGROUND_IMAGE);
					String vImage = display.optString(DISPLAY_IMAGE);
					String vSourceIcon = display.optString(DISPLAY_SOURCE_ICON);
					String vSocialIcon = display.optString(DISPLAY_SOCIAL_ICON);

					JSONArray backgroundImage_jArr = display
							.optJSONArray(DISPLAY_BACKGROUND_IMAGE);
					// The loop has no break, so when several entries match the device density the
					// last one wins, and when none match the optString value remains.
					if (backgroundImage_jArr != null) {
						for (int background_img_Temp = 0; background_img_Temp < backgroundImage_jArr
								.length(); background_img_Temp++) {
							JSONObject logo_jObj = backgroundImage_jArr
									.getJSONObject(background_img_Temp);
							if (Constants.DENSITY
									.equalsIgnoreCase(logo_jObj
											.getString(IMAGE_URL_KEY_density))) {
								vBackgroundImage = logo_jObj
										.getString(IMAGE_URL_KEY_href);
							}
						}
					}

					// The main image uses the same density selection, so the last matching entry
					// again sets vImage.
					JSONArray image_jArr = display.optJSONArray(DISPLAY_IMAGE);
					if (image_jArr != null) {
						for (int image_Temp = 0; image_Temp < image_jArr
								.length(); image_Temp++) {
							JSONObject logo_jObj = image_jArr
									.getJSONObject(image_Temp);
							if (Constants.DENSITY
									.equalsIgnoreCase(logo_jObj
											.getString(IMAGE_URL_KEY_density))) {
								vImage = logo_jObj
										.getString(IMAGE_URL_KEY_href);
							}
						}
					}

					// The source icon uses the same density selection, so the last matching entry
					// sets vSourceIcon.
					JSONArray source_jArr = display
							.optJSONArray(DISPLAY_SOURCE_ICON);
					if (source_jArr != null) {
						for (int source_Temp = 0; source_Temp < source_jArr
								.length(); source_Temp++) {
							JSONObject logo_jObj = source_jArr
									.getJSONObject(source_Temp);
							if (Constants.DENSITY
									.equalsIgnoreCase(logo_jObj
											.getString(IMAGE_URL_KEY_density))) {
								vSourceIcon = logo_jObj
										.getString(IMAGE_URL_KEY_href);
							}
						}
					}

					// The social icon uses the same density selection, so the last matching entry
					// sets vSocialIcon.
					JSONArray social_jArr = display
							.optJSONArray(DISPLAY_SOCIAL_ICON);
					if (social_jArr != null) {
						for (int social_Temp = 0; social_Temp < social_jArr
								.length(); social_Temp++) {
							JSONObject logo_jObj = social_jArr
									.getJSONObject(social_Temp);
							if (Constants.DENSITY
									.equalsIgnoreCase(logo_jObj
											.getString(IMAGE_URL_KEY_density))) {
								vSocialIcon = logo_jObj
										.getString(IMAGE_URL_KEY_href);
							}
						}
					}

					// HIGHLIGHT SETTINGS
					JSONObject highlight = display
							.optJSONObject(DISPLAY_HIGHLIGHT);
					String vHighlightUrl = "";
					String vHighlightType = "";
					String vHighLightId = "";

					// A highlight object must carry :uid, :type and :self; its URL is also handed
					// to Util.getContestsDataForSections with a null second argument before this
					// content row is written.
					if (highlight != null) {
						vHighLightId = highlight.getString(KEY_UID);
						vHighlightType = highlight.getString(KEY_TYPE);
						vHighlightUrl = highlight.getString(KEY_SELF);
						new Util().getContestsDataForSections(vHighlightUrl,null);
					}

					// Competition content is also handed, as its JSON text, to JsonUtil.parse with
					// the fixed arguments 41 and true, inside the same database transaction.
					if(vContentType.equalsIgnoreCase("application/vnd.playup.sport.competition+json")){

						JsonUtil json = new JsonUtil();
						json.parse(new StringBuffer(content.toString()), 41,true);

					}

					// One row is written per accepted content item, filed under the feature or
					// tile id, with iOrderId fixing its position.
					dbUtil.setContetData(vBlockContentId, vContentId,
							vContentType, vContentUrl, vName, vDisplayUrl,
							vDisplayType, vLinkUrl, vLinkType, vImage,
							vFooterTitle, vFooterSubtitle, iLive,
							vBackgroundColor, vBackgroundImage, vSummary,
							vTitle, vSource, vSourceIcon, vSocialIcon,
							vTimeStamp, vHighlightUrl, vHighlightType,
							vHighLightId, iOrderId);

					}
				}

			}
			// Success is marked only once the whole section is stored.
			if (!inTransaction)
				dbUtil.getWritabeDatabase().setTransactionSuccessful();

		} catch (Exception e) {
			// A missing required key such as ":uid", ":type", "style" or "items" throws here. That
			// stops all remaining blocks and items, not just the current one, and a transaction
			// opened here is rolled back with the dropped tables and deleted content.
			Logs.show(e);
		} finally {
			// Only the transaction owner ends it; if the success mark above was never set,
			// endTransaction rolls back every write made since beginTransaction.
			if (!inTransaction) {
				dbUtil.getWritabeDatabase().endTransaction();
				Logs.show("end ------------------------------------SectionJsonUtil ");
			}
		}

	}

	/**
	 * Set only by the constructor; when true, parseData drops tables before writing, as for loads
	 * started by GPS.
	 */
	private boolean isFromGeoTag = false;

	/**
	 * Display types accepted for feature content.
	 */
	private final String FEATURE_HIGHLIGHT = "application/vnd.playup.display.feature.hilight+json";
	private final String FEATURE_TIMESTAMP = "application/vnd.playup.display.feature.timestamp+json";
	private final String FEATURE_PHOTO = "application/vnd.playup.display.feature.photo+json";
	private final String FEATURE_VIDEO_TIMESTAMP = "application/vnd.playup.display.feature.video.timestamp+json";
	private final String FEATURE_IMAGE = "application/vnd.playup.display.feature.image+json";
	private final String FEATURE_VIDEO = "application/vnd.playup.display.feature.video+json";

	/**
	 * Display types accepted for tile content.
	 */
	private final String TILE_TIMESTAMP = "application/vnd.playup.display.tile.timestamp+json";
	private final String TILE_SOLID = "application/vnd.playup.display.tile.solid+json";
	private final String TILE_PHOTO = "application/vnd.playup.display.tile.photo+json";
	private final String TILE_HEADLINE = "application/vnd.playup.display.tile.headline+json";
	private final String TILE_VIDEO = "application/vnd.playup.display.tile.video+json";

}
