/*
 * Reports game statistics to Umeng analytics through static methods, and each method also logs the
 * value it sent at error level. Single counts go through MobclickAgent.onEvent as a one-entry map
 * under a per-statistic event ID, taking their context from Cocos2dxActivity.getContext(). Money
 * and coin spending go through UMGameAgent.pay and UMGameAgent.buy instead, which take no context.
 */
package com.melberen.wc.thailand;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DDRUmeng {
	
	public static void sendPointSingle(int uiTopScore)
	{
		HashMap<String, String> hmUmengMap = new HashMap<String, String>();
		// The count is sent as its decimal string under the "__ct__" key, which the first six
		// methods share; only the event ID tells them apart.
		hmUmengMap.put("__ct__", String.valueOf(uiTopScore));
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(), "AmountStatistic_1", hmUmengMap);
		Log.e("Umeng", "uiTopScore"+uiTopScore);
	}
	
	public static void sendCoinsCollected(int uiCoinsCollected)
	{
		HashMap<String, String> hmUmengMap = new HashMap<String, String>();
		hmUmengMap.put("__ct__", String.valueOf(uiCoinsCollected));
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(), "AmountStatistic_2", hmUmengMap);
		Log.e("Umeng", "uiCoinsCollected"+uiCoinsCollected);
	}
	
	public static void sendTopDistance(int uiTopDistance)
	{
		HashMap<String, String> hmUmengMap = new HashMap<String, String>();
		hmUmengMap.put("__ct__", String.valueOf(uiTopDistance));
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(), "AmountStatistic_3", hmUmengMap);
		Log.e("Umeng", "uiTopDistance"+uiTopDistance);
	}
	
	public static void sendOvertake(int uiCarOvertakeCount)
	{
		HashMap<String, String> hmUmengMap = new HashMap<String, String>();
		hmUmengMap.put("__ct__", String.valueOf(uiCarOvertakeCount));
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(), "AmountStatistic_4", hmUmengMap);
		Log.e("Umeng", "uiCarOvertakeCount"+uiCarOvertakeCount);
	}
	
	public static void sendEnergyItemCost(int uiEnergyItemCost)
	{
		HashMap<String, String> hmUmengMap = new HashMap<String, String>();
		hmUmengMap.put("__ct__", String.valueOf(uiEnergyItemCost));
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(), "AmountStatistic_5", hmUmengMap);
		Log.e("Umeng", "uiEnergyItemCost"+uiEnergyItemCost);
	}
	
	public static void sendGameNumber(int uiGameNumber)
	{
		HashMap<String, String> hmUmengMap = new HashMap<String, String>();
		hmUmengMap.put("__ct__", String.valueOf(uiGameNumber));
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(), "AmountStatistic_6", hmUmengMap);
		Log.e("Umeng", "uiGameNumber"+uiGameNumber);
	}
	
	public static void sendMoneyCost(int uiMoneyCost, int uiBuyGemsNum)
	{
		// Unlike the event methods, the money and gem amounts are passed as numbers, and the third
		// argument is the same fixed 5 on every call.
		UMGameAgent.pay(uiMoneyCost, uiBuyGemsNum, 5);
		Log.e("Umeng", "uiMoneyCost"+uiMoneyCost);
	}
	
	public static void sendPointSingleCar(int uiRacerId)
	{
		HashMap<String, String> hmUmengMap = new HashMap<String, String>();
		// The racer ID is keyed "uiRacerId" rather than "__ct__", so it is reported as a labelled
		// value, not a count.
		hmUmengMap.put("uiRacerId", String.valueOf(uiRacerId));
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(), "NormalGameEndRacerId", hmUmengMap);
		Log.e("Umeng", "uiRacerId"+uiRacerId);
	}
	
	public static void sendGemsCost(int uiGemsCost)
	{
		HashMap<String, String> hmUmengMap = new HashMap<String, String>();
		hmUmengMap.put("uiGemsCost", String.valueOf(uiGemsCost));
		MobclickAgent.onEvent(Cocos2dxActivity.getContext(), "NormalGameEndGemsCost", hmUmengMap);
		Log.e("Umeng", "uiGemsCost"+uiGemsCost);
	}
	
	public static void sendCoinsCostInGame(int uiCoinsCostInGame)
	{
		// Every in-game spend is one purchase of the single item "CoinsCostInGame", priced at the
		// coins spent.
		UMGameAgent.buy("CoinsCostInGame", 1, uiCoinsCostInGame);
		Log.e("Umeng", "uiCoinsCostInGame"+uiCoinsCostInGame);
	}
	
	public static void sendCoinsCostInShop(int uiCoinsCostInShop, int uiGoodsID)
	{
		// The goods ID is appended to the item name, so goods 3 is recorded as "BuyGoods3" and
		// each goods ID is a separate item, each bought once at the coin cost.
		UMGameAgent.buy("BuyGoods"+uiGoodsID, 1, uiCoinsCostInShop);
		Log.e("Umeng", "uiCoinsCostInShop"+uiCoinsCostInShop);
	}
	
	public static void sendCoinsBuyCar(int uiCoinsOfCar, int uiCarId)
	{
		UMGameAgent.buy("BuyCar"+uiCarId, 1, uiCoinsOfCar);
		// The log shows the coin amount after the label, not the car ID, so 500 coins for car 2
		// logs "BuyCar500" while Umeng records item "BuyCar2".
		Log.e("Umeng", "BuyCar"+uiCoinsOfCar);
	}
	
	public static void sendCoinsUpgradeCar(int uiCoinsOfCar, int uiCarId)
	{
		UMGameAgent.buy("UpgradeCar"+uiCarId, 1, uiCoinsOfCar);
		Log.e("Umeng", "UpgradeCar"+uiCoinsOfCar);
	}
}
