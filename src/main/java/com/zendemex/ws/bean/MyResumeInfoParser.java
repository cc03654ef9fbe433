/*
 * Plain public fields with no logic. The trainingExperience and consultantServiceDuration lists
 * share the TrainingExperienceParser type.
 */
package com.zendemex.ws.bean;

import com.zendemex.base.bean.EducationsParser;

import java.util.List;

/** The consultant's résumé as the server returns it; read field by field by the résumé screens. */
public class MyResumeInfoParser {
    public List<OtherTogetherPlatformInfosParser> otherTogetherPlatformInfos;
    public List<TogetherPsychiatristsParser> togetherPsychiatrists;
    public List<EducationsParser> educations;
    public List<SupervisoryExperienceParser> supervisoryExperience;
    public String realName;
    public String briefIntroduction;
    public List<com.zendemex.doctor.bean.CoversBean> covers;
    public String mobile;
    public String mail;
    /**
     * Province, city and district are nullable Integers, so an unset id reads as null rather than
     * 0.
     */
    public Integer provinceId;
    public Integer cityId;
    public Integer districtId;
    public String address;
    public String identityCard;
    public String identityCardPortrait;
    public String identityCardNationalEmblem;
    public String introductionVideo;
    public String introductionImage;
    public String content;
    public String promise;
    public String intention;
    /**
     * A primitive long, so it reads 0 when never set, which looks the same as zero years.
     */
    public long workingYears;
    public List<CertificatesParser> certificates;
    public List<RecordParser> record;
    public List<TrainingExperienceParser> trainingExperience;
    public List<TrainingExperienceParser> consultantServiceDuration;
    public List<TagParser> areasTags;
}
