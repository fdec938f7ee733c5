/*
 * Translates between the numeric transport ids in the app configuration and the TransportType
 * enum, and builds the transport manager for a type. Ids are read as strings through
 * AppConfigReader and parsed with Integer.parseInt, so a non-numeric value throws
 * NumberFormatException. getTransportMng chains getTransportType into createTransportMng, which
 * turns a configured id straight into a manager.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.config.AppConfigReader;

import java.util.ArrayList;

public class TransportMngFactory {
	
	/**
	 * Returns the configured ids in the fixed order subway, bus, tram, train, and skips any type
	 * whose value is absent. With none configured, the list is empty.
	 */
	public static ArrayList<Integer> getTransportIds(Context context) {
		ArrayList<Integer> transportIds = new ArrayList<Integer>();
		
		String transportIdSubway = AppConfigReader.getConfigValue(context, AppConfigReader.transportIdSubway);
		
		if (transportIdSubway != null) {
			transportIds.add(Integer.parseInt(transportIdSubway));
		}
		
		String transportIdBus = AppConfigReader.getConfigValue(context, AppConfigReader.transportIdBus);
		
		if (transportIdBus != null) {
			transportIds.add(Integer.parseInt(transportIdBus));
		}
		
		
		String transportIdTram = AppConfigReader.getConfigValue(context, AppConfigReader.transportIdTram);
		
		if (transportIdTram != null) {
			transportIds.add(Integer.parseInt(transportIdTram));
		}
		
		
		String transportIdTrain = AppConfigReader.getConfigValue(context, AppConfigReader.transportIdTrain);
		
		if (transportIdTrain != null) {
			transportIds.add(Integer.parseInt(transportIdTrain));
		}
		
		return transportIds;
	}
	
	public static int getTransportId(Context context, TransportType transportType) {
		String transportIdParam = "";
		if (transportType == TransportType.SUBWAY) {
			transportIdParam = AppConfigReader.transportIdSubway;
		}
		if (transportType == TransportType.BUS) { 
			transportIdParam = AppConfigReader.transportIdBus;
		}
		if (transportType == TransportType.TRAM) { 
			transportIdParam = AppConfigReader.transportIdTram;
		}
		if (transportType == TransportType.TRAIN) { 
			transportIdParam = AppConfigReader.transportIdTrain;
		}		
		
		// This has no null check, unlike getTransportIds, so a missing config value reaches
		// parseInt and throws.
		return Integer.parseInt(AppConfigReader.getConfigValue(context, transportIdParam)); 
	}
	
	public static ITransportMng getTransportMng(int transportId, Context context) {
		TransportType transportType = getTransportType(transportId, context);
		
		return createTransportMng(transportType, context);
	}
	
	/**
	 * Only TRAIN, BUS and SUBWAY get a manager here; TRAM, SUBURBAN_BUS or null give null.
	 */
	public static ITransportMng createTransportMng(TransportType tranportMngType, Context context) {
		ITransportMng transportMng = null;
		
		if (tranportMngType == TransportType.TRAIN)
			transportMng = new TrainMng(context);
		if (tranportMngType == TransportType.BUS)
			transportMng = new BusMng(context);
		if (tranportMngType == TransportType.SUBWAY)
			transportMng = new SubwayMng(context);
			
		return transportMng;
	}
	
	public static TransportType getTransportType(int transportId, Context context){
		// A missing config value keeps the previously read id for the next comparison
		String transportIdSubwayStr = AppConfigReader.getConfigValue(context, AppConfigReader.transportIdSubway);
		int configTransportId = transportIdSubwayStr != null ? Integer.parseInt(transportIdSubwayStr) : -1;
		// Subway is tested first, then tram, then train, and the bus id is never read. Any id
		// matching none of them falls through to BUS: with subway 1, tram 2 and train 3, id 3
		// gives TRAIN and id 7 gives BUS.
		if (configTransportId == transportId) return TransportType.SUBWAY;
		
		String transportIdTramStr = AppConfigReader.getConfigValue(context, AppConfigReader.transportIdTram);
		if (transportIdTramStr != null) configTransportId = Integer.parseInt(transportIdTramStr);
		if (configTransportId == transportId) return TransportType.TRAM;
		
		String transportIdTrainStr = AppConfigReader.getConfigValue(context, AppConfigReader.transportIdTrain);
		if (transportIdTrainStr != null) configTransportId = Integer.parseInt(transportIdTrainStr);
		if (configTransportId == transportId) return TransportType.TRAIN;
		
		return TransportType.BUS;
	}
	
	/**
	 * getTransportType never returns SUBURBAN_BUS, and no id, line, stop or manager is mapped to
	 * it in these factories.
	 */
	public enum TransportType {
		BUS, SUBWAY, TRAM, SUBURBAN_BUS, TRAIN
	}

}
