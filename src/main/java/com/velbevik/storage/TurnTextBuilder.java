/*
 * Formats one route instruction as localized text from a turn type and a single street or station
 * name, without the id lookups that RouteStep performs. The static builder works only from its
 * arguments; toString reads the instance fields.
 */
package com.velbevik.storage;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.velbevik.time.InstructionType;
import com.velbevik.util.AppUtils;

public final class TurnTextBuilder {

    public InstructionType turnType;
    public double distance;
    public String streetName;

    /**
     * Each turn type picks its message; the turning types use the shorter format when streetName
     * is empty. Any exception is logged and ends in an empty string, as does a null or unlisted
     * type.
     */
    public static String buildInstructionText(Context context, InstructionType turnType, String streetName) {

        try {
            if (turnType == InstructionType.HEAD) {
                // HEAD is the only branch that checks for null; it passes an empty string in that
                // case.
                if (AppUtils.isNullOrEmpty(streetName)) {
                    return context.getString(R.string.Head_STRING, "");
                } else {
                    return context.getString(R.string.Head_STRING, streetName);
                }
            } else if (turnType == InstructionType.CONTINUE) {
                // In these branches a null streetName throws at equals, so the catch logs it and
                // the method returns an empty string.
                if (streetName.equals("")) {
                    return context.getString(R.string.Continue);
                } else {
                    return context.getString(R.string.Continue_onto_STRING, streetName);
                }

            } else if (turnType == InstructionType.RIGHT) {
                String right = context.getString(R.string.Right);
                if (streetName.equals("")) {
                    return context.getString(R.string.Turn_STRING, right);
                } else {
                    return context.getString(R.string.Turn_STRING_at_STRING, right, streetName);
                }

            } else if (turnType == InstructionType.LEFT) {
                String left = context.getString(R.string.Left);
                // A name that is a single newline also counts as empty for left turns.
                if (streetName.equals("") || streetName.equals("\n")) {
                    return context.getString(R.string.Turn_STRING, left);
                } else {
                    return context.getString(R.string.Turn_STRING_at_STRING, left, streetName);
                }

            } else if (turnType == InstructionType.SLIGHT_LEFT) {
                String left = context.getString(R.string.Left);
                if (streetName.equals("")) {
                    return context.getString(R.string.Slight_STRING, left);
                } else {
                    return context.getString(R.string.Slight_STRING_at_STRING, left, streetName);
                }

            } else if (turnType == InstructionType.SLIGHT_RIGHT) {
                String right = context.getString(R.string.Right);
                if (streetName.equals("")) {
                    return context.getString(R.string.Slight_STRING, right);
                } else {
                    return context.getString(R.string.Slight_STRING_at_STRING, right, streetName);
                }

            } else if (turnType == InstructionType.ENTER) {
                return context.getString(R.string.Enter_Metro_at_Station_STRING, streetName);
            } else if (turnType == InstructionType.EXIT) {
                return context.getString(R.string.Stop_and_Exit_Metro_at_Station_STRING, streetName);
            } else if (turnType == InstructionType.STOP) {
                return context.getString(R.string.Stop_at_Station_STRING, streetName);
            } else if (turnType == InstructionType.TAKEMETRO) {
                // Unlike RouteStep, a metro step here has no direction variant.
                return context.getString(R.string.Take_line_STRING, streetName);
            } else if (turnType == InstructionType.TRANSIT) {
                return context.getString(R.string.Transit_to_Station_STRING, streetName);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return "";
    }

    @Override
    public final String toString() {
        // Returns an empty string only when both turnType and streetName are null.
        if (turnType == null && streetName == null) {
            return "";
        }
        return "Instruction: " + turnType + " distance :" + distance
                + " name1: " + streetName;
    }

}
