package com.tormeza.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)

public class MarkSheetTest {

    /** A SearchMarkSheet answer: one sheet, a group with a slider child and a yes/no child. */
    private static final String SHEET = "{\"result\":\"1\",\"mark_sheet_list\":[{\"MS_ID\":\"88\","
            + "\"MS_Name\":\"%E6%80%A5%E6%95%91\",\"MS_Sum\":\"1.50\",\"MarkSheetNumber1\":\"0\","
            + "\"MarkSheetNumber2\":\"0\",\"MS_ModifyDate\":\"2024/05/01 08:30:00\",\"item_list\":["
            + "{\"MSI_ID\":\"1748\",\"MSI_Item\":\"%E5%88%A4%E6%96%AD\",\"children_item_list\":["
            + "{\"MSI_ID\":\"1749\",\"MSI_Item\":\"a\",\"MSI_Score\":\"0.50\",\"Score_Type\":\"0\",\"item_detail_list\":[]},"
            + "{\"MSI_ID\":\"1750\",\"MSI_Item\":\"b\",\"MSI_Score\":\"1.00\",\"Score_Type\":\"2\",\"item_detail_list\":["
            + "{\"MSIRD_ID\":\"7\",\"MSIRD_Item\":\"YES\",\"MSIRD_Score\":\"1.00\"},"
            + "{\"MSIRD_ID\":\"8\",\"MSIRD_Item\":\"NO\",\"MSIRD_Score\":\"0\"}]}]}]}]}";

    /** The parsed tree, scored, must come back whole from the "infos" extra after parceling. */
    @Test
    public void parsedSheetSurvivesIntentExtras() {
        MarkSheet sheet = new Gson().fromJson(SHEET, MarkSheet.class);
        MarkSheet.MarkData data = sheet.mark_sheet_list.get(0);
        MarkSheet.children_item yesNo = data.item_list.get(0).children_item_list.get(1);
        assertEquals("YES", yesNo.item_detail_list.get(0).MSIRD_Item);
        yesNo.Item_Score = "1.00";
        yesNo.yesorno = "1";

        Intent intent = new Intent();
        intent.putExtra("infos", data);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        MarkSheet.MarkData back = (MarkSheet.MarkData) received.getSerializableExtra("infos");
        assertNotSame(data, back);
        assertEquals("2024/05/01 08:30:00", back.MS_ModifyDate);
        MarkSheet.children_item child = back.item_list.get(0).children_item_list.get(1);
        assertEquals("1.00", child.Item_Score);
        assertEquals("1", child.yesorno);
        assertEquals("0", child.item_detail_list.get(1).MSIRD_Score);
        assertEquals(new Gson().toJson(data), new Gson().toJson(back));
    }
}
