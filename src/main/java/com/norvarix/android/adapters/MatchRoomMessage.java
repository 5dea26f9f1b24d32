/*
 * Plain data holder with no methods for one conversation message: text, poster, time, image and
 * conversation identifiers, plus a tile flag and v-prefixed display fields, all public.
 */
package com.norvarix.android.adapters;

public class MatchRoomMessage {
	public String message, postedBy, postedTime, totalMessages, imageUrl, conversationName, conversationId, iLive;
	public boolean isThirdPartyTile;
	public String VName, vDisplayUrl, vSocialIcon, vContentType;
	public String vImageUrl, vContentId, vSourceIcon, vSource, vFooterTitle;
	public String vFooterSubTitle, vTitle, vSummary, vContentUrl, vTimeStamp, vDisplayType;
	public String conversationMessageId, vLinkUrl, vLinkType, vBackgroundColor, vBackgroundImage;
}
