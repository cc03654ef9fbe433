package com.zendemex.ws.bean;

import com.zendemex.base.bean.EducationsParser;

import java.util.List;

/** The consultant's résumé as the server returns it; read field by field by the résumé screens. */
public class MyResumeInfoParser {
    public List<OtherTogetherPlatformInfosParser> otherTogetherPlatformInfos;
    public List<TogetherPsychiatristsParser> togetherPsychiatrists;
    public List<EducationsParser> educations;
    public List<SupervisoryExperienceParser> supervisoryExperience;
}
