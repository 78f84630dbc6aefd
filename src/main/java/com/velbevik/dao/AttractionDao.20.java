package com.velbevik.dao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

/**
 * Data Access Object pour la gestion des attractions, visites, visites de POI et photos dans la base de données SQLite.
 */
public class AttractionDao {

	protected LocalDao database2;
	public Context context;
	protected ContentValues values = new ContentValues();

	/**
	 * Met à jour l'état actif des attractions en fonction du statut de réservation et des points de départ dans les voyages.
	 * Utilise des requêtes SQL pour marquer les attractions comme actives ou inactives.
	 *
	 * @return false si l'état de synchronisation est inconnu, true sinon
	 */
	public final boolean updateAttractionActivity() {
		try {
			clear();
			int syncState = getBookingSyncState();
			if (syncState == -1) {
				return false;
			}

			switch (syncState) {
				case 0: {
					// Marque les attractions réservées comme inactives
					values.put("ZISACTIVE", Integer.valueOf(0));
					database2
							.update(
									"zattraction",
									"zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and  ZATTRACTION.ZBOOKINGID>0 and ZATTRACTION.ZBOOKINGID is not null and ZATTRACTION.ZBOOKINGID not like 'null' and zattraction.zidmtrip>0 )",
									values);
					clear();
					// Marque les autres activités sans réservation comme actives
					values.put("ZISACTIVE", Integer.valueOf(1));
					database2
							.update(
									"zattraction",
									"zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and ( zattraction.ZBOOKINGID<1 or zattraction.ZBOOKINGID is null ) and zattraction.zidmtrip>0 )",
									values);
					clear();
					values.put("ZSTARTINGPOINT", "-8");
					// Réinitialise le point de départ des voyages associés
					database2
							.update("ztrip",
									"ztrip.ZSTARTINGPOINT=" + getAccommodationAttractionId(),
									values);
					removeInactiveVisits();
					break;
				}
				case 1: {
					// Rend les activités réservées actives
					values.put("ZISACTIVE", Integer.valueOf(1));
					database2.update(
							"zattraction",
							"zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and  ZATTRACTION.ZBOOKINGID>0 and ZATTRACTION.ZBOOKINGID is not null and ZATTRACTION.ZBOOKINGID not like 'null' and zattraction.zidmtrip>0 )",
							values);
					clear();
					// Marque les autres comme inactives
					values.put("ZISACTIVE", Integer.valueOf(0));
					database2.update(
							"zattraction",
							"zattraction.Zidmtrip IN (SELECT zattraction.zidmtrip FROM zattraction left join zsubject on zattraction.zsubject=zsubject.z_pk WHERE zsubject.zidmtrip=2 and ( zattraction.ZBOOKINGID<1 or zattraction.ZBOOKINGID is null ) and zattraction.zidmtrip>0 )",
							values);
					break;
				}
			}

		} catch (Throwable localException) {
			AppUtils.logException(localException, false);
		} finally {
			clear();
		}

		return true;
	}

	/**
	 * Vérifie l'état de synchronisation avec booking.com pour la ville principale.
	 *
	 * @return l'état de synchronisation, -1 s'il est absent ou en cas d'erreur
	 */
	public final int getBookingSyncState() {
		Cursor cur = null;
		try {
			cur = database2.queryGrouped("zcity",
					new String[]{"zcity.ZSYNCWITHBOOKINGCOM"},
					"zcity.ZSYNCWITHBOOKINGCOM is not null and zcity.zismain=1",
					new String[]{}, null);
			if (cur != null && cur.moveToFirst()) {
				return cur.getInt(0);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return -1;
	}

	/**
	 * Récupère l'identifiant de l'attraction d'hébergement du jour courant du voyage principal.
	 *
	 * @return l'identifiant de l'attraction, -1 si absent ou en cas d'erreur
	 */
	public final int getAccommodationAttractionId() {
		Cursor cur = null;
		try {
			cur = database2.query("ztrip",
					" left join zvisit on ztrip.z_pk=zvisit.ztrip " +
							"left join zperiodtype on zperiodtype.zidmtrip=zvisit.zperiodtype " +
							"left join zattraction on zvisit.zattraction=zattraction.z_pk ",
					new String[]{"ZATTRACTION.Z_PK as _id"},
					" ztrip.zismain=1 and zperiodtype.ZISACCOMMODATION=1 and  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER",
					new String[]{}, "zvisit.zdaynumber limit 1");
			if (cur != null && cur.moveToNext()) {
				return cur.getInt(cur.getColumnIndex("_id"));
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return -1;
	}

	/**
	 * Supprime les visites associées à des attractions inactives.
	 *
	 * @return false en cas d'erreur, true sinon
	 */

	private boolean removeInactiveVisits() {
		Cursor cursor = null;
		boolean shouldRecalculate = false;
		try {
			cursor = database2.query("ZVisit",
					"left join zattraction on zattraction.z_pk=zvisit.zattraction",
					new String[] {"zattraction.z_pk"}, "zattraction.ZISACTIVE=0",
					new String[]{}, null);

			while (cursor != null && cursor.moveToNext()) {
				database2.delete("ZVisit", "zattraction=" + cursor.getInt(0));
				shouldRecalculate = true;
			}
			if (shouldRecalculate) {
				// zvisit has been deleted, we need to renumber all dayVisit
				renumberAllVisits();
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * Réordonne les visites pour tous les voyages.
	 *
	 * @return true si toutes les visites ont été réordonnées sans erreur, false sinon
	 */
	public final boolean renumberAllVisits() {
		boolean result = true;
		Cursor cur = null;
		try {
			cur = database2.queryGrouped("ZTRIP", new String[]{"z_pk"}, null, null, null);
			while (cur != null && cur.moveToNext()) {
				int idTrip = cur.getInt(0);
				if (!this.renumberVisits(0, idTrip) || !this.renumberVisits(1, idTrip)) {
					result = false;
				}
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	private boolean renumberVisits(int idPeriodType, int idTrip) {
		if (idTrip < 0 || idPeriodType < 0) {
			return false;
		}

		final String[] requestColumn = new String[]{"zdaynumber"};
		final String requestCondition = "zperiodType=" + idPeriodType + " and ztrip=" + idTrip;
		final String requestOrderColumns = "zdaynumber asc, zorderinperiod asc";
		// On prend les jours des visites et on renumérote les visites de chaque journée à partir de 1
		Cursor cursorAlldays = this.database2.queryOrdered("ZVisit", requestColumn, requestCondition,
				requestOrderColumns);
		try {
			while (cursorAlldays != null && cursorAlldays.moveToNext()) {
				Cursor cur = null;
				// Récupération des visites du jour courant
				try {
					String conditionToGetCurrentVisitsInDay =
							"zdaynumber=" + cursorAlldays.getInt(0) + " and ztrip=" + idTrip;
					String[] columns = {"z_pk"};
					String orderby = "zorderinperiod asc";
					cur = this.query("ZVisit", columns, conditionToGetCurrentVisitsInDay,
							orderby);
					int increment = 1;
					while (cur != null && cur.moveToNext()) {
						clear();
						values.put("zorderinperiod", Integer.valueOf(increment));
						this.markModified(true, values);
						this.update("ZVisit", "z_pk=?", values, new String[]{cur.getString(0)});
						increment++;
					}
					// Si aucune visite alors on ne met pas à jour le voyage
					if (null != cur && (cur.getCount() > 0)) {
						this.touchTrip();
					}

				} catch (Exception e) {
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}
		} catch (Throwable localThrowable) {
			AppUtils.logException(localThrowable, false);
			return false;
		} finally {
			if (cursorAlldays != null) {
				cursorAlldays.close();
			}
			clear();
		}
		return true;
	}

	public final Cursor query(String table, String[] columns, String selection, String orderBy) {
		return this.database2.queryGrouped(table, columns, selection, null, orderBy);
	}

	private static void markModified(boolean create, ContentValues values) {
		setTimestamps(create, values,
				Utils.convertTimezone(System.currentTimeMillis(), false));
	}

	public final int update(String table, String where, ContentValues values, String[] whereArgs)
			throws Throwable {
		return this.database2.updateWithArgs(table, where, values, whereArgs);
	}


	/**
	 * Marque une attraction comme visitée ou non visitée pour un voyage spécifique.
	 *
	 * @param visited     true pour marquer comme visité, false pour non visité
	 * @param idattraction l'identifiant de l'attraction
	 * @param idtrip      l'identifiant du voyage
	 * @return true si l'opération a réussi, false sinon
	 */
	public final boolean setAttractionVisited(boolean visited, int idattraction, int idtrip) {
		boolean result = true;
		clear();
		try {
			values.put("zattraction", Integer.valueOf(idattraction));
			values.put("zvisited", visited ? "1" : "0");
			values.put("ztrip", Integer.valueOf(idtrip));
			boolean isUpdate = hasPoiVisit(idattraction, idtrip);
			markModified(isUpdate, values);
			if (isUpdate) {
				boolean b = database2
						.update("ZPOIVISIT", "zattraction=" + idattraction
								+ " and ztrip=" + idtrip, values) > 0;
				if (!b) {
					b = database2.insert("ZPOIVISIT", values) > 0L;
				}
				result = b;
			} else {
				result = database2.insert("ZPOIVISIT", values) > 0L;
			}
		} catch (Throwable localThrowable) {
			AppUtils.logException(localThrowable, false);
			result = false;
		} finally {
			clear();
		}
		return result;
	}

	/**
	 * Vérifie si une visite de POI (Point of Interest) existe déjà pour une attraction et un voyage donnés.
	 *
	 * @param idattraction l'identifiant de l'attraction
	 * @param idtrip      l'identifiant du voyage
	 * @return true si la visite POI existe, false sinon
	 */
	private boolean hasPoiVisit(int idattraction, int idtrip) {
		Cursor cur = null;
		boolean result = false;
		if ((idattraction < -1) && (idtrip < -1)) {
			return result;
		}
		try {
			cur = database2.queryWhere("ZPOIVISIT", new String[]{"z_pk"},
					"zattraction=? and ztrip=?", new String[]{
							String.valueOf(idattraction),
							String.valueOf(idtrip)
					});
			result = cur != null && cur.moveToFirst();
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Vérifie si une attraction a été visitée dans un voyage actif.
	 *
	 * @param idattraction l'identifiant de l'attraction
	 * @return true si visitée dans un voyage actif, false sinon
	 */
	public final boolean isVisitedOnActiveTrip(int idattraction) {
		Cursor cur = null;
		boolean result = false;
		if (idattraction >= -1) {
			try {
				cur = database2
						.query("ZPOIVISIT",
								"left join ztrip on ztrip.z_pk=ZPOIVISIT.ztrip",
								new String[]{"ZPOIVISIT.z_pk"},
								"ztrip.ZISACTIVE=1 and zattraction="
										+ idattraction
										+ " and ZPOIVISIT.zvisited=1",
								new String[]{},
								"  ztrip.zismain desc  limit 1 ");
				result = cur != null && cur.moveToFirst();
			} catch (Throwable localThrowable) {
				AppUtils.logException(localThrowable, false);
				result = false;
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return result;
	}

	/**
	 * Charge une picture par pictureId ou imageFileName.
	 *
	 * @param imageFileName le nom du fichier image
	 * @param pictureId     l'identifiant de la picture
	 * @param poi           true pour rechercher par pictureId
	 * @return l'objet PointOfInterest si trouvé, null sinon
	 */

	public final PointOfInterest loadPicture(String imageFileName, int pictureId, boolean poi) {
		Cursor cur = null;
		PointOfInterest result = null;
		try {
			cur = database2
					.queryGrouped(
							"ZPICTURE",
							new String[]{"Z_PK", "ZPOSITION",
									"ZATTRACTION", "ZUPDATEDAT",
									"ZLONGITUDE", "ZLATITUDE",
									"ZIMAGEUPDATEDAT", "ZCREATEDAT",
									"ZURI", "ZIMAGEFILENAME",
									"ZBASENAME", "ZCOPYRIGHTOWNER",
									"ZCOPYRIGHT", "ZCAPTION", "ZDATE",
									"ZTRIP", "ZALREADYSUGGESTED",
									"ZSHOULDSHARE", "ZISSUGGEST",
									"ZIDSHARE", "ZSHOULDSHAREONFACEBOOK",
									"ZIDMTRIP"},
							(poi) ? ("Z_PK =" + pictureId) : "ZIMAGEFILENAME like ?",
							(poi) ? null : new String[]{String.valueOf(imageFileName)},
							"ZCREATEDAT desc ");
			if (cur != null && cur.moveToFirst()) {
				PointOfInterest poiObj = new PointOfInterest();
				poiObj.localId = cur.getInt(cur.getColumnIndex("Z_PK"));
				poiObj.mtripId = cur.getInt(cur.getColumnIndex("ZIDMTRIP"));
				poiObj.position = cur.getInt(cur.getColumnIndex("ZPOSITION"));
				poiObj.imageFileName = cur.getString(cur.getColumnIndex("ZIMAGEFILENAME"));
				poiObj.setLongitude(cur.getDouble(cur.getColumnIndex("ZLONGITUDE")));
				poiObj.setLatitude(cur.getDouble(cur.getColumnIndex("ZLATITUDE")));
				poiObj.distance = cur.getDouble(cur.getColumnIndex("ZIMAGEUPDATEDAT"));
				poiObj.setTimeMillis(cur.getLong(cur.getColumnIndex("ZDATE")));
				poiObj.attractionId = cur.getInt(cur.getColumnIndex("ZATTRACTION"));
				poiObj.legend = cur.getString(cur.getColumnIndex("ZCAPTION"));
				poiObj.thumbnailUrl = cur.getString(cur.getColumnIndex("ZCOPYRIGHT"));
				poiObj.rank = cur.getInt(cur.getColumnIndex("ZTRIP"));
				poiObj.alreadySuggested = cur.getInt(cur.getColumnIndex("ZALREADYSUGGESTED")) == 1;
				poiObj.isActive = cur.getInt(cur.getColumnIndex("ZSHOULDSHARE")) == 1;
				poiObj.isSuggest = cur.getInt(cur.getColumnIndex("ZISSUGGEST")) == 1;
				poiObj.poiId = cur.getInt(cur.getColumnIndex("ZIDSHARE"));
				poiObj.shareOnFacebook = cur.getInt(cur.getColumnIndex("ZSHOULDSHAREONFACEBOOK")) == 1;
				result = poiObj;
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Sauvegarde une picture.
	 *
	 * @param poi          l'objet PointOfInterest à sauvegarder
	 * @param isUpdate     true si c'est une mise à jour
	 * @param addRank      true pour retrouver la picture par son identifiant plutôt que par son nom de fichier
	 * @param deleteExisting true pour supprimer l'existant
	 * @return true si sauvegardé, false sinon
	 */
	public final boolean savePicture(PointOfInterest poi, boolean isUpdate,
			boolean addRank, boolean deleteExisting) {
		boolean result = false;
		try {
			clear();
			if (deleteExisting) {
				this.deletePicture(poi.imageFileName);
			}
			values.put("zposition", Integer.valueOf(poi.position));
			values.put("zidmtrip", Integer.valueOf(poi.mtripId));
			values.put("zattraction", Integer.valueOf(poi.attractionId));
			values.put("zupdatedat", Long.valueOf(poi.modifiedAt));
			values.put("zlongitude", Double.valueOf(poi.getLongitude()));
			values.put("zlatitude", Double.valueOf(poi.getLatitude()));
			values.put("zimageupdatedat", Double.valueOf(poi.distance));
			values.put("zdate", Long.valueOf(poi.getTimeMillis()));
			values.put("zuri", poi.pictureName);
			values.put("zimagefilename", poi.imageFileName);
			values.put("zbasename", poi.description);
			values.put("zcopyrightowner", poi.imageUrl);
			values.put("zcopyright", poi.thumbnailUrl);
			values.put("ztrip", Integer.valueOf(poi.rank));
			values.put("zalreadySuggested", Boolean.valueOf(poi.alreadySuggested));
			values.put("zshouldShare", Boolean.valueOf(poi.isActive));
			values.put("ZISSUGGEST", Boolean.valueOf(poi.isSuggest));
			values.put("ZSHOULDSHAREONFACEBOOK", Boolean.valueOf(poi.shareOnFacebook));
			values.put("ZCAPTION", poi.legend);
			markModified(isUpdate, values);
			if (isUpdate && !deleteExisting) {
				if (addRank) {
					result = this.database2.updateWithArgs("ZPICTURE", "Z_PK=?", values,
							new String[]{poi.localId + ""}) > 0;
				} else {
					result = this.database2.updateWithArgs("ZPICTURE", "ZPICTURE.ZIMAGEFILENAME LIKE ?",
							values, new String[]{String.valueOf(poi.imageFileName)}) > 0;
				}
				if (!result) {
					result = this.database2.insert("ZPICTURE", values) > 0L;
				}
			} else {
				if (poi.isSuggest) {
					AppPreferences.setUserAskSync(context, true);
				}
				result = this.database2.insert("ZPICTURE", values) > 0L;

			}
			if (result && poi.rank > 0) {
				this.touchTrip();
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clear();
		}
		return result;
	}

	/**
	 * Récupère un cursor pour les visites avec catégories et attractions associées.
	 *
	 * @return le cursor des visites, null en cas d'erreur
	 */

	public final Cursor getVisitCursor() {
		Cursor cursor = null;
		try {
			String[] columnNames = QueryColumns.visitCategoryColumns;
			String condition = "ztrip.zismain=1 and ZATTRACTION.ZISACTIVE=1  and (zattraction.ZHIDDEN=0 or zattraction.zhidden is null)";
			String group = "ZVISIT_ZPERIODTYPE";
			cursor = this.database2.query("ZVISIT",
					"left join ZTRIP on ztrip.z_pk=zvisit.ztrip " +
							"left join zattraction on ZVISIT.ZATTRACTION=zattraction.z_pk " +
							"   left  join ZCATEGORY on  ZCATEGORY.Z_PK=zattraction.ZCATEGORY ", columnNames,
					condition, null, group);
		} catch (Throwable t) {
			AppUtils.logException(t, false);
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Récupère les objets supprimés.
	 *
	 * @return le cursor des objets supprimés
	 */
	public final Cursor getDeletedObjects() {
		return this.database2.queryGrouped("ZDELETEDOBJECTS",
				QueryColumns.deletedObjectColumns, null, null, "z_pk");
	}

	/**
	 * Récupère les attractions favorites.
	 *
	 * @return le cursor des attractions favorites
	 */
	public final Cursor getFavoriteAttractions() {
		return this.database2.queryGrouped("ZATTRACTION",
				QueryColumns.attractionIdColumns,
				"zfavorite=1", null, null);
	}

	/**
	 * Supprime les visites après un numéro de jour dans un voyage donné.
	 *
	 * @param day    le numéro de jour
	 * @param idTrip l'identifiant du voyage
	 * @return true si supprimées, false sinon
	 */

	public final boolean deleteVisitsAfterDay(double day, int idTrip) {
		boolean result = false;
		try {
			String whereClause = "ztrip=" + idTrip + " and zdaynumber>" + day;
			result = this.database2.delete("zvisit", whereClause);
			if (result) {
				this.touchTrip();
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}
}
