/*
 * Holds one step of a calculated route and turns it into text. The public fields are filled from
 * outside; turnCode maps the turn type to a one-character code. buildText resolves the three names
 * from their ids through the DAO once per object, then formats a localized sentence whose wording
 * depends on turnType and on which names are empty.
 */
package com.velbevik.storage;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.time.InstructionType;
import com.velbevik.time.TransportMode;
import com.velbevik.util.AppUtils;

import org.mapsforge.a.a.a_2;

import java.util.HashMap;

public final class RouteStep {

    public double distance = 0;

    public a_2 point;

    public TransportMode travelMode;

    public InstructionType turnType;

    /**
     * name1ResId holds either a compass-direction string resource or a street, station or line id,
     * depending on the step; -1 means no value, as it does for name2Id and name3Id.
     */
    public int name1ResId = -1;
    public int name2Id = -1;
    public int name3Id = -1;

    public String name1;
    public String name2;
    public String name3;

    /**
     * Set once the names are resolved; after that buildText reuses name1 to name3, and later
     * changes to the ids are not looked up again.
     */
    private boolean textBuilt = false;

    /**
     * Several types share a code: HEAD and CONTINUE both give n, and ENTER, EXIT, TRANSIT and STOP
     * all give 5. A null or unlisted type gives an empty string.
     */
    public static String turnCode(InstructionType type) {
        if (type == null) {
            return "";
        } else {
            switch (type) {
                case HEAD:
                    return "n";
                case CONTINUE:
                    return "n";
                case RIGHT:
                    return "m";
                case LEFT:
                    return "l";
                case SLIGHT_LEFT:
                    return "o";
                case SLIGHT_RIGHT:
                    return "p";
                case TAKEMETRO:
                    return "4";
                case ENTER:
                case EXIT:
                case TRANSIT:
                case STOP:
                    return "5";
                default:
                    return "";
            }
        }
    }

    public final String getTurnCode() {
       return turnCode(this.turnType);
    }

    public final String buildText(Context context, AttractionDao dao) {
        try {
            if (!textBuilt) {
                // True when name1ResId is one of the eight compass-direction strings; that name is
                // then read directly from the resources instead of through the DAO.
                boolean orientationInstruction = name1ResId == R.string.NORTH ||
                        name1ResId == R.string.SOUTH ||
                        name1ResId == R.string.NORTH_EAST ||
                        name1ResId == R.string.NORTH_WEST ||
                        name1ResId == R.string.EAST ||
                        name1ResId == R.string.WEST ||
                        name1ResId == R.string.SOUTH_WEST ||
                        name1ResId == R.string.SOUTH_EAST;

                // Metro steps use the DAO's metro-line table, keyed by the id written as a decimal
                // string, so id 12 looks up "12". For WALK steps names 2 and 3 come from the same
                // table, other modes ask the DAO for a station name, and with a null DAO those
                // fields keep their earlier value.
                if (turnType == InstructionType.TAKEMETRO){
                    HashMap<String, String> stationsTable = dao.getMetroLines(context);
                    if (orientationInstruction) {
                        name1 = context.getString(name1ResId);
                    } else {
                        if (name1ResId >= 0) name1 = stationsTable.get(Integer.valueOf(name1ResId).toString());
                        else name1 = "";
                    }

                if (name2Id >= 0) {
                    if (this.travelMode == TransportMode.WALK) {
                        name2 = stationsTable.get(Integer.valueOf(name2Id).toString());
                    } else {
                        if (dao != null) {
                            name2 = dao.getStationName(name2Id);
                        }
                    }
                } else {
                    name2 = "";
                }

                if (name3Id >= 0) {
                    if (this.travelMode == TransportMode.WALK) {
                        name3 = stationsTable.get(Integer.valueOf(name3Id).toString());
                    } else {
                        if (dao != null) {
                            name3 = dao.getStationName(name3Id);
                        }
                    }
                } else {
                    name3 = "";
                }

            } else {
                // Other step types resolve each name by travel mode: street names for WALK and
                // station names otherwise. A negative id or a null DAO gives an empty string.
                if (orientationInstruction) {
                    name1 = context.getString(name1ResId);
                } else {
                    if (name1ResId >= 0 && dao != null) {
                        if (this.travelMode == TransportMode.WALK) {
                            name1 = dao.getStreetName(name1ResId);
                        } else {
                            name1 = dao.getStationName(name1ResId);
                        }
                    } else {
                        name1 = "";
                    }
                }

                if (name2Id >= 0 && dao != null) {
                    if (this.travelMode == TransportMode.WALK) {
                        name2 = dao.getStreetName(name2Id);
                    } else {
                        name2 = dao.getStationName(name2Id);
                    }
                } else {
                    name2 = "";
                }

                if (name3Id >= 0 && dao != null) {
                    if (this.travelMode == TransportMode.WALK) {
                        name3 = dao.getStreetName(name3Id);
                    } else {
                        name3 = dao.getStationName(name3Id);
                    }
                } else {
                    name3 = "";
                }
            }
            // Reached only when every lookup succeeded; if one throws, the catch below returns an
            // empty string and the next call tries the lookups again.
            textBuilt = true;
        }

        // HEAD checks name2, not name1: with an empty name2 only the direction is shown, otherwise
        // the street follows it. The turning types below use the shorter format when name1 is
        // empty.
        if (turnType == InstructionType.HEAD) {
            if (this.name2.equals("")) {
                return context.getString(R.string.Head_STRING, name1);
            } else {
                return context.getString(R.string.Head_STRING_on_STRING, name1, this.name2);
            }
        } else if (turnType == InstructionType.CONTINUE) {
            if (name1.equals("")) {
                return context.getString(R.string.Continue);
            } else {
                return context.getString(R.string.Continue_onto_STRING, name1);
            }

        } else if (turnType == InstructionType.RIGHT) {
            String right = context.getString(R.string.Right);
            if (name1.equals("")) {
                return context.getString(R.string.Turn_STRING, right);
            } else {
                return context.getString(R.string.Turn_STRING_at_STRING, right, name1);
            }

        } else if (turnType == InstructionType.LEFT) {
            String left = context.getString(R.string.Left);
            // Left turns also treat a name that is a single newline as empty.
            if (name1.equals("") || name1.equals("\n")) {
                return context.getString(R.string.Turn_STRING, left);
            } else {
                return context.getString(R.string.Turn_STRING_at_STRING, left, name1);
            }

        } else if (turnType == InstructionType.SLIGHT_LEFT) {
            String left = context.getString(R.string.Left);
            if (name1.equals("")) {
                return context.getString(R.string.Slight_STRING, left);
            } else {
                return context.getString(R.string.Slight_STRING_at_STRING, left, name1);
            }

            } else if (turnType == InstructionType.SLIGHT_RIGHT) {
                String right = context.getString(R.string.Right);
                if (name1.equals("")) {
                    return context.getString(R.string.Slight_STRING, right);
                } else {
                    return context.getString(R.string.Slight_STRING_at_STRING, right, name1);
                }
            } else if (turnType == InstructionType.ENTER) {
                // The station steps always put name1 into the message, empty or not.
                return context.getString(R.string.Enter_Metro_at_Station_STRING, name1);
            } else if (turnType == InstructionType.EXIT) {
                return context.getString(R.string.Stop_and_Exit_Metro_at_Station_STRING, name1);
            } else if (turnType == InstructionType.STOP) {
                return context.getString(R.string.Stop_at_Station_STRING, name1);
            } else if (turnType == InstructionType.TAKEMETRO) {
                // A metro step names the direction only when name2 holds text; an empty or null
                // name2 gives the Take_line_STRING form with the line alone.
                if (name2 != null && name2.length() > 0) {
                    return context.getString(R.string.Take_line_STRING_direction_STRING, name1, name2);
                } else {
                    return context.getString(R.string.Take_line_STRING, name1);
                }

            } else if (turnType == InstructionType.TRANSIT) {
                return context.getString(R.string.Transit_to_Station_STRING, name1);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        // Also returned for a null or unlisted turn type and after a logged exception.
        return "";
    }

    @Override
    public final String toString() {
        // Returns an empty string only when turnType and all three names are null; otherwise it
        // gives a debug line with the type, distance and names.
        if (turnType == null && name1 == null && name2 == null
                && name3 == null) {
            return "";
        }
        return "Instruction: " + turnType + " distance :" + distance
                + " name1: " + name1 + " name2: " + name2 + " name3: " + name3;
    }

}
