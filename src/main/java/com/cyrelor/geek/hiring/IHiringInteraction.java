/*
 * Callbacks through which the hiring fragments talk to their host: button clicks, selected ID
 * lists for factors, cities and skills, salary, the resume given as a LinkedIn profile, a file or
 * a link, and custom factors and cities. It is package-private, so only classes in this package
 * can use it.
 */
package com.cyrelor.geek.hiring;

import com.cyrelor.utils.entities.HiringDataObject;

import java.util.ArrayList;

interface IHiringInteraction
{
    public void onAgreeButtonClicked();

    public void onNoButtonClicked();

    public void onSkipButtonClicked();

    public void onOkButtonClicked();

    public void onLinkedInButtonClicked();

    public void onUploadCVButtonClicked();

    public void onCVLinkButtonClicked();

    public void setFactors(ArrayList<Long> factorsIdsForHiring);

    public void setCities(ArrayList<Long> citiesIdsForHiring);

    /**
     * HiringSkillsFragment calls this with the full current selection on every check change.
     */
    public void setSkills(ArrayList<Long> skillsIdsForHiring);

    public HiringDataObject.HiringResumeType getHiringResumeType();

    public int getSalary();

    void setSalaryByYear(int salaryByYear);

    void setResumeAsLinkedIn(String profileUrl);

    void setResumeAsFile(String resumePath);

    void setResumeAsLink(String resumeUrl);

    void addCustomFactor(String customFactor);

    void addCustomCity(String customCity);

    void removeCustomFactor(String customFactor);

    void removeCustomCity(String customCity);

    void onDoneButtonClicked();

    void onDoneJustResumeButtonClicked();

}
