/*
 * Wraps a transit route search result and, at construction, builds per-plan text from it. The
 * constructor sizes every per-plan array to getNumPlan(), copies each plan, then calls
 * getRoutePlanDesc to fill the descriptions, distances and titles. Each getter takes a plan index
 * from 0 to the plan count minus one, and an index outside that range throws.
 */
package com.renbenex.net_bus.others;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;

public class RouteTransitResult {
	int		m_linenum;
	int		m_routenum;
	//定义公共交通线路的查询时所使用的对象
	public	MKTransitRouteResult	m_transitroute = null;
	//定义公共交通换乘方案的变量，每一条线路可以有多个换乘方案
	MKTransitRoutePlan[]	m_transitRoutePlan = null;
	String[] bustitle = null;
	String[]	routedescripe = null;
	Float[]		distance = null;
	int			m_routeplannum;
	
	/**
	 * The result must be non-null, because getNumPlan() is called on it at once; with zero plans
	 * every array is empty.
	 */
	public RouteTransitResult(MKTransitRouteResult transitroute)
	{
		super();
		this.m_transitroute = transitroute;
		m_routeplannum = m_transitroute.getNumPlan();
		m_transitRoutePlan = new MKTransitRoutePlan[m_routeplannum];
		routedescripe = new String[m_routeplannum];
		distance = new Float[m_routeplannum];
		bustitle = new String[m_routeplannum];
		for(int i  = 0;i < m_routeplannum;i++){
			//调用换乘方式结构体填充方案
			m_transitRoutePlan[i] = m_transitroute.getPlan(i);
		}
		//调用函数，构造每一条换乘路线的描述
		getRoutePlanDesc();
	}
	public String[] getbustitle(){
		return bustitle;
	}
	public MKTransitRoutePlan getMKTransitRoutePlan(int index){
		return m_transitRoutePlan[index];
	}
	public Float getDistance(int index){
		return distance[index];
	}
	public String getRouteDescripe(int index){
		return routedescripe[index];
	}
	private void	getRoutePlanDesc(){
		//描述每一个方案的具体信息
		for(int i = 0;i < m_routeplannum;i++)
		{
			// Starts as an empty string and is overwritten only inside the line loop, so a plan
			// with no lines keeps "" rather than the walking prefix.
			routedescripe[i] ="";
			distance[i] =(float)m_transitroute.getPlan(i).getDistance();
			String temp = "步行到";
			MKTransitRoutePlan routePlan = m_transitroute.getPlan(i);
			if(routePlan.getNumLines() > 0){
				for(int j = 0;j < routePlan.getNumLines();j++){
					MKLine mkline = routePlan.getLine(j);
					mkline.getGetOnStop();
					mkline.getGetOffStop();
					if(j == 0){
						temp+=mkline.getTitle();
					}else{
						temp+="\n换乘" + mkline.getTitle();
					}
					MKPoiInfo mkOnPoiInfo = mkline.getGetOnStop();
					MKPoiInfo mkOffPoiInfo = mkline.getGetOffStop();
					temp +="\n从" + mkOnPoiInfo.name + "上车(" + m_transitroute.getPlan(i).getLine(j).getNumViaStops() + "站)，在" + mkOffPoiInfo.name + "下车";
					
					// Reassigned after every line, so after the last line it holds the whole
					// accumulated text.
					routedescripe[i] = temp;
				}
			}
		}
		//获取每一条线路标题
		for(int i = 0;i < m_routeplannum;i++){
			bustitle[i] = "";
			for(int j = 0;j < m_transitroute.getPlan(i).getNumLines();j++){
				String temp = m_transitroute.getPlan(i).getLine(j).getTitle();
				bustitle[i] +=temp;
				bustitle[i] +="->";
			}
			// Titles chain every line title with "->" and end with the destination word, e.g.
			// lines X and Y give "X->Y->目标地点"; a plan with no lines gives only "目标地点".
			bustitle[i] +="目标地点";
		}
	}
}
