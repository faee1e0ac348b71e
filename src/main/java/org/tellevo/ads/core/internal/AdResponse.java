/*
 * Parses a bid response JSON string at construction time into an id, a currency, a list of Bid
 * objects and an optional ext map, and then lets callers pick the bid with the highest CPM. A
 * JSONException is caught rather than thrown and sets a flag instead, so callers should check
 * isParseFailed before they rely on the bids.
 */
package org.tellevo.ads.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;

/**
 * 广告请求响应
 */

public class AdResponse {

    private String id;
    private String currency;
    private final List bids;
    private String selectedBidId;
    private ParamMap ext;
    private long timestamp;
    private String errorMessage;
    private boolean parseFailed;

    /**
     * 构造函数，接收JSON格式的字符串作为参数
     *
     * @param jsonResponse 广告请求响应的字符串
     */
    public AdResponse(String jsonResponse) {
        this.parseFailed = false;
        // The list has to exist before parse runs, because parse appends to it.
        this.bids = new ArrayList();
        parse(jsonResponse);
    }

    /**
     * 选择最佳的Bid
     *
     * @return Bid对象，如果没有则为空
     */
    public Bid selectBestBid() {
        if (bids.isEmpty()) {
            return null;
        }
        // A linear scan keeps the first bid with the strictly largest CPM. With CPMs 1.5, 3.0 and
        // 3.0 the second bid wins, because a tie does not replace the current best.
        Bid bestBid = (Bid) bids.get(0);
        for (int i = 1; i < bids.size(); i++) {
            if (((Bid) bids.get(i)).getCpm() > bestBid.getCpm()) {
                bestBid = (Bid) bids.get(i);
            }
        }
        this.selectedBidId = bestBid.getRawJson();
        return bestBid;
    }

    /**
     * 判断JSON解析是否失败
     *
     * @return 是否失败
     */
    public boolean isParseFailed() {
        return parseFailed;
    }

    private void parse(String jsonResponse) {
        try {
            JSONObject responseJson = new JSONObject(jsonResponse);
            id = responseJson.optString("id");
            currency = responseJson.optString("cur");

            // 解析 Bid 列表
            JSONArray bidsArray = responseJson.optJSONArray("bids");
            if (bidsArray != null) {
                for (int i = 0; i < bidsArray.length(); i++) {
                    Bid bid = Bid.parse(bidsArray.optJSONObject(i));
                    // Only non-null results of Bid.parse are kept, so bids can end up shorter than
                    // the JSON array.
                    if (bid != null) {
                        bids.add(bid);
                    }
                }
            }

            // 解析扩展字段
            if (responseJson.has("ext")) {
                ext = new ParamMap();
                JSONObject extJson = responseJson.optJSONObject("ext");
                ext.putAll(extJson);
            }

            // The timestamp is set only when parsing reaches this point; after a JSONException it
            // stays 0.
            this.timestamp = System.currentTimeMillis();
        } catch (JSONException e) {
            this.parseFailed = true;
            this.errorMessage = "Failed to parse JSON String: " + e.getMessage();
            AdsLog.eTag("AdResponse", this.errorMessage);
        }
    }
}
