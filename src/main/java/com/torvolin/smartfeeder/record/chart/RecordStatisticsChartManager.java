/*
 * Configures and fills MPAndroidChart line charts for record statistics. initChart applies the
 * fixed style, and refreshChart later loads a list whose element type depends on type:
 * StatisticsDataBean for feed, drawn as milk and water lines from rows 0 and 1, or RecordRowBean
 * otherwise. For grow-up charts a birth point is put at x=0 and records move to x=i+1, and
 * setXYAxis prepends a matching birth row so the x-label formatter indexes line up with the
 * points. Each refresh replaces the legend, marker and axis formatters, then draw sets the data,
 * animates it and highlights today when one line is shown.
 */
package com.torvolin.smartfeeder.record.chart;

import android.graphics.Color;
import android.util.Log;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.MyTimeUtils;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;
import com.torvolin.smartfeeder.home.utils.RecordUtils;
import com.torvolin.smartfeeder.record.bean.RecordRowBean;
import com.torvolin.smartfeeder.statistics.bean.StatisticsDataBean;
import com.torvolin.smartfeeder.usermanagement.bean.ExtraInfosBean;
import com.torvolin.smartfeeder.usermanagement.data.UserAllData;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录的统计图表管理类  统计首页
 */

public class RecordStatisticsChartManager {


    /**
     * Replaces the legend with custom entries. For feed, milk and water circles are added in the
     * same colors as their lines. Every type then ends with an entry labelled by the unit
     * formatted into R.string.unit_f, and grow-up takes that unit from growUpType instead of type.
     */
    private static void setFeedLegend(LineChart chart, int type, int growUpType) {
        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        List<LegendEntry> lstLegend = new ArrayList<>();
        // This entry only ever gets a label, which is the unit caption added last.
        LegendEntry lestLegendEntryPer = new LegendEntry();
        // 喂养统计: 奶和水两条线
        if (type == RecordUtils.TYPE_FEED) {
            //奶
            LegendEntry lestLegendEntryMilk = new LegendEntry();
            lestLegendEntryMilk.label = ResourceUtils.getString(R.string.record_milk);
            lestLegendEntryMilk.form = Legend.LegendForm.CIRCLE;
            lestLegendEntryMilk.formSize = 12f;
            lestLegendEntryMilk.formColor = ResourceUtils.getColor(R.color.colorPrimaryWidget4_c);
            lstLegend.add(lestLegendEntryMilk);
            //水
            LegendEntry lestLegendEntryWater = new LegendEntry();
            lestLegendEntryWater.label = ResourceUtils.getString(R.string.record_water);
            lestLegendEntryWater.form = Legend.LegendForm.CIRCLE;
            lestLegendEntryWater.formSize = 12f;
            lestLegendEntryWater.formColor = ResourceUtils.getColor(R.color.colorPrimaryWidget5_c);
            lstLegend.add(lestLegendEntryWater);

            lestLegendEntryPer.label = StringUtils.getString(R.string.unit_f
                    , RecordUtils.getChartValueUnit(type));


        } else if (type == RecordUtils.TYPE_GROW_UP) {
            // 判断是否为身高体重头围
            lestLegendEntryPer.label = StringUtils.getString(R.string.unit_f
                    , RecordUtils.getChartValueUnitByGrowUpType(growUpType));

        } else {
            lestLegendEntryPer.label = StringUtils.getString(R.string.unit_f
                    , RecordUtils.getChartValueUnit(type));
        }
        // It is added after the feed entries so the unit caption appears after milk and water.
        lstLegend.add(lestLegendEntryPer);
        legend.setCustom(lstLegend);
    }

    /**
     * 当选择统计时间 重新计算完毕后 需刷新
     **/
    public static void refreshChart(LineChart chart, List lstStatistics, int type, int growUpType) {
        // A null or empty list returns before anything is changed, so the chart keeps its previous
        // data, legend and marker.
        if (ObjectUtils.isEmpty(lstStatistics)) {
            return;
        }
        setFeedLegend(chart, type, growUpType);
        // A value of -1 means there is no today point; only the branch that is neither feed nor
        // grow-up can set it.
        float todayXIndex = -1;
        LineData data = new LineData();
        if (type == RecordUtils.TYPE_FEED) {
            List<Entry> lstMilk = new ArrayList<>();
            List<Entry> lstWater = new ArrayList<>();
            for (int i = 0; i < lstStatistics.size(); i++) {
                // Each feed item needs at least two rows, with index 0 read as milk and index 1 as
                // water; fewer rows throws IndexOutOfBoundsException.
                RecordRowBean mRRBMilk = ((StatisticsDataBean) lstStatistics.get(i)).getRows().get(0);
                RecordRowBean mRRBWater = ((StatisticsDataBean) lstStatistics.get(i)).getRows().get(1);
                // x is the list index, which MyXIAxisValueFormatter maps back to the same item for
                // its date label.
                lstMilk.add(new Entry(i, mRRBMilk.getAmount()));
                lstWater.add(new Entry(i, mRRBWater.getAmount()));
            }
            LineDataSet lineDataSetMilk = createLineDateSet(lstMilk, ResourceUtils.getColor(R.color.colorPrimaryWidget4_c));
            LineDataSet lineDataSetWater = createLineDateSet(lstWater, ResourceUtils.getColor(R.color.colorPrimaryWidget5_c));
            data.addDataSet(lineDataSetMilk);
            data.addDataSet(lineDataSetWater);
        } else {
            List<Entry> entries = new ArrayList<>();
            if (type == RecordUtils.TYPE_GROW_UP) {//成长节点
                // The member's birth value becomes the point at x=0, and a null birth value is
                // drawn as 0.
                try {
                    ExtraInfosBean extraInfosBean = UserAllData.instance.getCurMember().getExtraInfos();
                    switch (growUpType) {
                        case 1://身高
                            entries.add(new Entry(0, Float.parseFloat(extraInfosBean.getHeightOnBirth() != null ? extraInfosBean.getHeightOnBirth() : "0")));
                            break;
                        case 2://体重
                            entries.add(new Entry(0, Float.parseFloat(extraInfosBean.getWeightOnBirth() != null ? extraInfosBean.getWeightOnBirth() : "0")));
                            break;
                        default://头围
                            entries.add(new Entry(0, Float.parseFloat(extraInfosBean.getHeadCircumferenceOnBirth() != null ? extraInfosBean.getHeadCircumferenceOnBirth() : "0")));
                            break;
                    }
                } catch (Exception e) {
                    // Any failure here, such as a non-numeric birth value, ends the refresh after
                    // the legend was already replaced but before any data is set.
                    e.printStackTrace();
                    return;
                }
            }
            for (int i = 0; i < lstStatistics.size(); i++) {
                Entry e;

                if (type == RecordUtils.TYPE_GROW_UP) {
                    RecordRowBean mRowBean = (RecordRowBean) lstStatistics.get(i);
                    switch (growUpType) {
                        case 1://身高
                            // Records shift right by one because x=0 holds the birth point; for
                            // example, three records give points at x 0, 1, 2 and 3.
                            entries.add(new Entry(i + 1, mRowBean.getHeight()));
                            break;
                        case 2://体重
                            entries.add(new Entry(i + 1, mRowBean.getWeight()));
                            break;
                        default://头围
                            entries.add(new Entry(i + 1, mRowBean.getHeadCircumference()));
                            break;
                    }
                } else {
                    // RecordUtils.getChartValue picks the field of the row that matches type.
                    float value = RecordUtils.getChartValue(type, (RecordRowBean) lstStatistics.get(i));
                    e = new Entry(i, value);
                    //需要Highlight今天日期
                    if (((RecordRowBean) lstStatistics.get(i)).isTodayStatistics()) {
                        todayXIndex = e.getX();
                    }
                    entries.add(e);
                }


            }
            LineDataSet lineDataSet = createLineDateSet(entries, ResourceUtils.getColor(R.color.colorWhite6f));
            data.addDataSet(lineDataSet);

        }
        // Order matters: setXYAxis reads data.getYMax, so both data sets must already be added to
        // data before it runs.
        setMaker(chart, type, growUpType);
        setXYAxis(chart, data, lstStatistics, type);
        //刷新视图
        draw(chart, data, todayXIndex);
    }

    /**
     * For grow-up, a row holding only the birth epoch is prepended so formatter index 0 labels the
     * birth point and index i+1 labels record i. If birth does not parse as an integer, no row is
     * prepended.
     */
    private static void setXYAxis(LineChart chart, LineData data, List lstStatistics, int type) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        if (type == RecordUtils.TYPE_GROW_UP) {//检测是否为生长周期
            RecordRowBean mRecordRowBean = new RecordRowBean();
            ExtraInfosBean extraInfosBean = UserAllData.instance.getCurMember().getExtraInfos();
            List lstStatisticsNew = new ArrayList();
            try {
                mRecordRowBean.setStartEpoch(Integer.parseInt(extraInfosBean.getBirth()));
                lstStatisticsNew.add(mRecordRowBean);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            lstStatisticsNew.addAll(lstStatistics);
            // The exact label count is forced only up to 25 labels; above that the library chooses
            // the spacing itself.
            xAxis.setLabelCount(lstStatisticsNew.size(), lstStatisticsNew.size() <= 25);
            xAxis.setValueFormatter(new MyXIAxisValueFormatter(lstStatisticsNew, type));
        } else {
            xAxis.setLabelCount(lstStatistics.size(), lstStatistics.size() <= 25);
            xAxis.setValueFormatter(new MyXIAxisValueFormatter(lstStatistics, type));
        }
        YAxis yAxis = chart.getAxisLeft();
        //统计若全为0，Y主刻度不从0开始
        if (data.getYMax() <= 0) {
            yAxis.setStartAtZero(false);
        } else {
            yAxis.setStartAtZero(true);
        }
        yAxis.setValueFormatter(new MyYIAxisValueFormatter(type, data));
    }

    /**
     * Grow-up charts get a marker that formats by growUpType; all other types get the marker that
     * also posts point-change events.
     */
    private static void setMaker(Chart chart, int type, int growUpType) {
        IMarker makerView;
        if (type == RecordUtils.TYPE_GROW_UP) {
            makerView = new RecordStatisticsGrowUpChartMarkerView(chart.getContext(), growUpType);
        } else {
            makerView = new RecordStatisticsChartMarkerView(chart.getContext(), type);
        }
        chart.setMarker(makerView);
    }

    /**
     * highlightValue(x, 0) targets data set 0; feed charts have two sets and never set
     * todayXIndex.
     */
    private static void draw(LineChart chart, LineData data, float todayXIndex) {
        chart.setData(data);
        chart.animateXY(500, 1000);
        //单数据集时高亮今天
        if (todayXIndex != -1 && data.getDataSetCount() == 1) {
            chart.highlightValue(todayXIndex, 0);
        }
    }

    /**
     * X轴坐标格式
     **/
    private static class MyXIAxisValueFormatter extends ValueFormatter {

        private List lstStatistics;
        private int dataType;
        /**
         * The upper bound on how many x labels are shown.
         */
        private final int MAX_LABEL_COUNT = 8;
        private int stepLength;
        private int itemsSize;

        MyXIAxisValueFormatter(List lstStatistics, int dataType) {
            this.lstStatistics = lstStatistics;
            this.dataType = dataType;
            itemsSize = lstStatistics.size();
            // stepLength is the item count divided by 8, rounded up, so 30 items give ceil(3.75) =
            // 4 and every 4th index is labelled; it is 0 only for an empty list.
            stepLength = (int) Math.ceil((float) itemsSize / MAX_LABEL_COUNT);
        }

        @Override
        public String getFormattedValue(float value) {
            int index = (int) value;
            String strTimeMD;
            Log.v("getFormattedValue", index + "  x");
            if (index >= 0 && index < lstStatistics.size()) {
                long milliSecond;
                if (dataType == RecordUtils.TYPE_FEED) {
                    StatisticsDataBean sdb = (StatisticsDataBean) lstStatistics.get(index);
                    // Epochs are in seconds; the long literal makes the product a long millisecond
                    // value.
                    milliSecond = sdb.getStartEpoch() * 1000l;
                } else {
                    RecordRowBean rb = (RecordRowBean) lstStatistics.get(index);
                    milliSecond = rb.getStartEpoch() * 1000l;
                }
                // 每隔stepLength个点显示一个label，最多MAX_LABEL_COUNT个
                if (stepLength == 0 || ((index % stepLength) == 0 && ((index + 1) / stepLength) <= MAX_LABEL_COUNT)) {
                    // Formats as month/day with MyTimeUtils.mdSlash, using a zero time span so the
                    // label is the item's own date.
                    strTimeMD = TimeUtils.getString(milliSecond, MyTimeUtils.mdSlash, 0l, 1);
                } else {
                    strTimeMD = "";
                }
                return strTimeMD;
            } else {
                // An index outside the list, such as x beyond the last point, gets an empty label.
                strTimeMD = "";
            }
            return strTimeMD;
        }


    }

    /**
     * Y轴坐标格式
     **/
    private static class MyYIAxisValueFormatter extends ValueFormatter {
        private int dataType;
        private LineData data;

        MyYIAxisValueFormatter(int dataType, LineData data) {
            this.dataType = dataType;
            this.data = data;
        }

        @Override
        public String getFormattedValue(float value) {
            String valueFormat;
            switch (dataType) {
                case RecordUtils.TYPE_SLEEP:
                case RecordUtils.TYPE_CRY:
                case RecordUtils.TYPE_SHIT:
                case RecordUtils.TYPE_SIDE_DISH:
                case RecordUtils.TYPE_LACTATION:
                    valueFormat = getMax0ValueFormat(value);
                    break;

                default:
                    if (data.getYMax() <= 0) {
                        valueFormat = getMax0ValueFormat(value);

                    } else {
                        valueFormat = "" + (int) value;
                    }
            }
            return valueFormat;
        }

        /**
         * 只有整数值显示label
         **/
        private String getMax0ValueFormat(float value) {
            // For example, 2.0 gives "2" and 2.5 gives an empty string, which hides fractional
            // ticks.
            String strValue = "";
            if (Math.floor(value) == value) {
                strValue += (int) value;
            }
            return strValue;
        }

    }

    /**
     * 初始化图表样式
     */
    public static void initChart(LineChart lineChart) {
        // Style applied once before refreshChart. The legend starts hidden until setFeedLegend
        // enables it, and taps highlight points to show the marker while drag, scale and pinch
        // zoom stay off.
        int textColor = ResourceUtils.getColor(R.color.colorPrimary5);
        lineChart.setNoDataText("");
        lineChart.setDrawGridBackground(false);
        //折线图头部的描述部分  这部分用不上
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);
        //惯性滑动效果 无须要
        lineChart.setDragDecelerationEnabled(false);

        lineChart.setHighlightPerTapEnabled(true);
        // 禁用拖拽和缩放
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);

        //标准的Y轴,也可以是左Y轴

        YAxis mleftAxis = lineChart.getAxisLeft();
        mleftAxis.setEnabled(true);
        mleftAxis.setDrawGridLines(false);
        mleftAxis.setTextColor(textColor);
        mleftAxis.setAxisMinimum(0);
        mleftAxis.setDrawTopYLabelEntry(true);//显示最顶部文字

        mleftAxis.setAxisLineColor(0x34FFFFFF);

        //不显示右侧Y轴
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setEnabled(true);
        // 设置x轴的位置为底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(true);

        xAxis.setDrawLimitLinesBehindData(true);
        // 设置网格颜色
        xAxis.setGridColor(0x34FFFFFF);

        xAxis.setTextColor(textColor);
        xAxis.setAvoidFirstLastClipping(true);
        //去除X轴坐标线
        xAxis.setDrawAxisLine(false);
        xAxis.setYOffset(+10);
        // This overrides the earlier setAvoidFirstLastClipping(true); the later call is the one in
        // effect.
        xAxis.setAvoidFirstLastClipping(false);
        float yOffSet = 10;
        lineChart.setExtraLeftOffset(yOffSet);
        lineChart.setExtraBottomOffset(yOffSet);
        lineChart.setExtraRightOffset(20);

        Legend lineChartLegend = lineChart.getLegend();
        //默认不显示图例
        lineChartLegend.setEnabled(false);
        lineChartLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        lineChartLegend.setDrawInside(false);
        //文字字体颜色
        lineChartLegend.setTextColor(Color.WHITE);
        //文字大小
        lineChartLegend.setTextSize(12);
        lineChartLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lineChartLegend.setXEntrySpace(16f);
        lineChartLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
    }


    /**
     * 表示绘制完成后折线的颜色，平滑度等
     */
    private static LineDataSet createLineDateSet(List<Entry> values, int lineColor) {
        //  加入list 就是 一条折线了
        LineDataSet lineDataSet = new LineDataSet(values, "");
        //折线模式
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        //取消高亮线
        lineDataSet.setHighLightColor(0);
        lineDataSet.setDrawIcons(false);
        //设置折线宽度
        lineDataSet.setLineWidth(2);

        // 颜色
        lineDataSet.setColor(lineColor);
        //   折线下背景
        lineDataSet.setDrawFilled(true);
        // The fill drawable is painted under the line because setDrawFilled is on.
        lineDataSet.setFillDrawable(ResourceUtils.getDrawable(R.drawable.record_statistics_chart_fill));
        // 不绘制空心点
        lineDataSet.setDrawCircleHole(false);
        //空心半径
        lineDataSet.setCircleHoleRadius(4f);
        //绘制点  setDrawCircles 设置为false 就不会绘制这个点了
        lineDataSet.setDrawCircles(false);
        // Circle color and radius have no visible effect while setDrawCircles is false; they apply
        // only if circles are turned back on.
        lineDataSet.setCircleColor(lineColor);
        //设置圆的大小
        lineDataSet.setCircleRadius(5f);
        // Point values are not drawn; the marker shows the value when a point is tapped.
        lineDataSet.setDrawValues(false);
        return lineDataSet;
    }


}
