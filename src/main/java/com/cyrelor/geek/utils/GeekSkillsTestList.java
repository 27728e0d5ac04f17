/*
 * Builds a fixed tree of GeekSkillCert entries and returns its three top-level groups as a list,
 * with deeper entries reachable only through each node's Children list. Every link is made both
 * ways: a parent's Children holds the child, and the child's parent field points back.
 */
package com.cyrelor.geek.utils;

import com.cyrelor.utils.entities.GeekSkillCert;

import java.util.ArrayList;

public class GeekSkillsTestList {

    public static ArrayList<GeekSkillCert> getData(){
        // The fourth argument is null for the three roots and otherwise equals its parent's first
        // argument, e.g. 165L for the four children of Cloud Hosting Solutions.
        GeekSkillCert grp1 = new GeekSkillCert(44,"Ad Exchange Buyer API",0,null,true,new ArrayList<GeekSkillCert>());
        GeekSkillCert grp2 = new GeekSkillCert(1,"Amazon Web Services",0,null,true,new ArrayList<GeekSkillCert>());
        GeekSkillCert grp3 = new GeekSkillCert(165,"Cloud Hosting Solutions",0,null,true,new ArrayList<GeekSkillCert>());

        GeekSkillCert grp2Child1 = new GeekSkillCert(172,"Test Amazon Web Services",0,1L,true,new ArrayList<GeekSkillCert>());
        // Sits below grp2Child1, making the Amazon Web Services branch three levels deep.
        GeekSkillCert grp22Child1 = new GeekSkillCert(6,"Child",0,172L,true,new ArrayList<GeekSkillCert>());


        GeekSkillCert grp3Child1 = new GeekSkillCert(164,"Google App Engine",0,165L,false,new ArrayList<GeekSkillCert>());
        GeekSkillCert grp3Child2 = new GeekSkillCert(3,"Heroku",0,165L,false,new ArrayList<GeekSkillCert>());
        GeekSkillCert grp3Child3 = new GeekSkillCert(4,"IBM Cloud Sphere",0,165L,false,new ArrayList<GeekSkillCert>());
        GeekSkillCert grp3Child4 = new GeekSkillCert(5,"Rackspace",0,165L,false,new ArrayList<GeekSkillCert>());


        ArrayList<GeekSkillCert> returnList = new ArrayList<>();
        ArrayList<GeekSkillCert> grp2Children = new ArrayList<>();
        ArrayList<GeekSkillCert> grp2Child2Children = new ArrayList<>();
        ArrayList<GeekSkillCert> grp3Children = new ArrayList<>();

        grp2Children.add(grp2Child1);

        grp3Children.add(grp3Child1);
        grp3Children.add(grp3Child2);
        grp3Children.add(grp3Child3);
        grp3Children.add(grp3Child4);

        grp2Child2Children.add(grp22Child1);


        // The tree's child lists are these filled lists, not the empty lists given to the
        // constructors.
        grp2.Children = grp2Children;
        grp3.Children = grp3Children;

        grp2Child1.Children = grp2Child2Children;

        // grp1 goes in with no children.
        returnList.add(grp1);
        returnList.add(grp2);
        returnList.add(grp3);

        // Each child's parent field points to the same object whose Children list holds it.
        grp2Child1.parent = grp2;
        grp22Child1.parent = grp2Child1;


        grp3Child1.parent = grp3;
        grp3Child2.parent = grp3;
        grp3Child3.parent = grp3;
        grp3Child4.parent = grp3;


        return returnList;
    }

}
