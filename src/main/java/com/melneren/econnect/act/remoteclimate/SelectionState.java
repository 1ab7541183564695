package com.melneren.econnect.act.remoteclimate;

import java.util.List;

/**
 * 表示リストを保持するクラス
 *
 */
final class SelectionState
{
    /** アイテム */
    private List items;

    /** 表示リストインデックス */
    private int selectedIndex;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public SelectionState(final RemoteClimate context)
    {
        // Starts at index 0 with no items. The context argument is not kept, and getItems returns
        // null until setItems runs.
        selectedIndex = 0;
    }

    /**
     * アイテムを取得
     * @return List アイテム
     */
    public List getItems()
    {
        return items;
    }

    /**
     * 表示リストインデックスを取得
     * @return int 表示リストインデックス
     */
    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * アイテムを設定
     * @param value アイテム
     */
    public void setItems(final List value)
    {
        this.items = value;
    }

    /**
     * 表示リストインデックスを設定
     * @param value 表示リストインデックス
     */
    public void setSelectedIndex(final int value)
    {
        // Not checked against the size of the item list.
        this.selectedIndex = value;
    }

}
