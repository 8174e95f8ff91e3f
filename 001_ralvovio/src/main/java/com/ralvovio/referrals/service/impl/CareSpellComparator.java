/*
 * Orders CareSpell objects by ascending id; both raw arguments are cast to CareSpell, and
 * Integer.compare avoids subtraction overflow.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.entities.CareSpell;

import java.util.Comparator;

class CareSpellComparator implements Comparator {

    @Override
    public int compare(Object emp1, Object emp2) {
        int careSpellId1 = ((CareSpell) emp1).getId();
        int careSpellId2 = ((CareSpell) emp2).getId();
        return Integer.compare(careSpellId1, careSpellId2);
    }
}
